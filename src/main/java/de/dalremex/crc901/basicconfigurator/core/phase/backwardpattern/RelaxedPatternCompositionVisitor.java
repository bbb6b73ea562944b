/*
 * Builds a NonSequentialComposition from a search path as its nodes are visited one by one. A
 * branching node adds a branching component that carries its condition, and a node reached over an
 * operation-invocation edge adds that invocation. Each new component is attached relative to the
 * one added before it, so nodes must be visited in path order. Branching conditions are also
 * gathered in a set, and a counter tracks how many components were added.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.OperationInvocationEdge;
import de.dalremex.crc901.configurationsetting.operation.ICompositionComponent;

import jaicore.logic.fol.structure.InterpretedLiteral;

import java.util.HashSet;
import java.util.Set;

public class RelaxedPatternCompositionVisitor implements AStarConfigurationPhase.AStarPathVisitor<ConfigurationNode> {

	private final NonSequentialComposition builtComposition;
	private Set<InterpretedLiteral> compositionCondition;
	/**
	 * Starts as null, so the first component is added with no predecessor.
	 */
	private ICompositionComponent lastNodeAdded = null;
	private int size = 0;

	/**
	 * Creates a new RelaxedPatternCompositionVisitor to create compositions out
	 * of a path if passed an iteration of the path.
	 */
	public RelaxedPatternCompositionVisitor() {
		this.builtComposition = new NonSequentialComposition();
		this.compositionCondition = new HashSet<>();
	}

	@Override
	public boolean visitNode(final ConfigurationNode node) {
		// check edge and add operationInvocation to the composition
		if (node instanceof BranchingConfigurationNode) {
			// The set drops duplicate conditions, but each branching node still adds its own
			// component.
			compositionCondition.add(((BranchingConfigurationNode) node).getBranchingCondition());
			// create a new ICompositionComponent with the condition of the
			// branch and add parallel to current component
			BranchingCompositionNode newNode = new BranchingCompositionNode(
					((BranchingConfigurationNode) node).getBranchingCondition(),
					((BranchingConfigurationNode) node).getKnowledgeOfConfigurationNode());
			this.builtComposition.addCompositionComponent(newNode, lastNodeAdded);
			lastNodeAdded = newNode;
			size++;
		} else if (node.getEdgeToParent() instanceof OperationInvocationEdge) {
			this.builtComposition.addCompositionComponent(
					((OperationInvocationEdge) node.getEdgeToParent()).getOperationInvocation(), lastNodeAdded);
			lastNodeAdded = ((OperationInvocationEdge) node.getEdgeToParent()).getOperationInvocation();
			size++;
		}
		return true;
	}

	public NonSequentialComposition getBuiltComposition() {
		return this.builtComposition;
	}

	public Set<InterpretedLiteral> getConditionForComposition() {
		// Returns the live set, so later visits keep changing what callers hold.
		return this.compositionCondition;
	}

	public int size() {
		return this.size;
	}

}
