/*
 * Holds one state of the propositional backward search: the set of properties still to be
 * established, the cost vector aggregated so far, and the edge that produced it from its parent.
 * That edge may be null, as for the root or for children made from operation rules.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarSearchEdge;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import java.util.Set;

public class PropositionalSearchNode {

	/**
	 * Static, so every instance in the JVM shares it; each new node takes the current value and
	 * then increments it, so the first node created gets ID 0.
	 */
	private static int NODE_COUNTER = 0;
	private final int nodeID = NODE_COUNTER++;
	private final NonFunctionalRequirementVector costOfSolution;

	private final Set<String> restProblemToSolve;
	private final AStarSearchEdge edgeToParent;

	/**
	 * Constructor of Propositional Node
	 */
	public PropositionalSearchNode(final Set<String> restProblemToSolve, NonFunctionalRequirementVector pCostOfSolution, final AStarSearchEdge pEdgeToParent) {
		this.restProblemToSolve = restProblemToSolve;
		this.edgeToParent = pEdgeToParent;
		this.costOfSolution = pCostOfSolution;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public Set<String> getRestProblemToSolve() {
		return restProblemToSolve;
	}

	public NonFunctionalRequirementVector getCostOfSolution() {
		return costOfSolution;
	}

	@Override
	public String toString() {
		return "PropositionalSearchNode [nodeID=" + nodeID + ", restProblemToSolve=" + restProblemToSolve + ", edgeToParent=" + edgeToParent + "]";
	}

}
