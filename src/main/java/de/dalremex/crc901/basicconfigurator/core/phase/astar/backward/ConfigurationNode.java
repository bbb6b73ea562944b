/*
 * Holds one state of the backward search: the configuration state whose condition is still open,
 * the edge that led to it and its non-functional vector. The factory's weight functions read these
 * parts: gNF turns the vector into a cost, while hFast and the tie-breaker count the entries of
 * the condition. The relaxed solver keys its cached costs on the condition's propositional set.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarSearchEdge;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarSearchNode;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that represents a node in the search space of backward search.
 *
 */
public class ConfigurationNode implements AStarSearchNode {
  /**
   * Shared by all nodes, so ids rise in creation order from 1; toString prints a node as #id
   * followed by its state.
   */
  private static AtomicInteger counter = new AtomicInteger(1);
  private final int id = counter.getAndIncrement();

  private final ConfigurationState knowledgeOfConfigurationNode;
	/**
	 * Stays null for nodes built with the first constructor, which takes no parent edge.
	 */
	private AStarSearchEdge edgeToParent;

	/**
	 * Is 0 until setH stores a value; nothing in this class computes it.
	 */
	private int h = 0;
	private final NonFunctionalRequirementVector nfvector;

	public ConfigurationNode(ConfigurationState pKnowledgeOfConfigurationNode, NonFunctionalRequirementVector nfvector) {
		knowledgeOfConfigurationNode = pKnowledgeOfConfigurationNode;
		this.nfvector = nfvector;
	}

	public ConfigurationNode(ConfigurationState pKnowledgeOfConfigurationNode, AStarSearchEdge pEdgeToParent,
	    NonFunctionalRequirementVector nfvector) {
		knowledgeOfConfigurationNode = pKnowledgeOfConfigurationNode;
		edgeToParent = pEdgeToParent;
		this.nfvector = nfvector;
	}

	public ConfigurationState getKnowledgeOfConfigurationNode() {
		return knowledgeOfConfigurationNode;
	}

	public AStarSearchEdge getEdgeToParent() {
		return edgeToParent;
	}

	public NonFunctionalRequirementVector getNonFunctionalRequirements() {
	  return nfvector;
	}

	public boolean impliedBy(ConfigurationState implyingState) {
	  return knowledgeOfConfigurationNode.impliedBy(implyingState);
	}

	public int getId() {
	  return id;
	}

	@Override
	public String toString() {
	  return new StringBuilder("#")
	      .append(id)
	      .append(": ")
	      .append(knowledgeOfConfigurationNode.toString())
	      .toString();
	}

	public void setH(int newHValue) {
		h = newHValue;
	}

	public int getH() {
		return h;
	}
}
