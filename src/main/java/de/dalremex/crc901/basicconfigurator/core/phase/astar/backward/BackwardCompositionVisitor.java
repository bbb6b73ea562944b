/*
 * Builds one sequential composition from a path of configuration nodes. Each visited node whose
 * edge to its parent is an operation invocation has that invocation appended, in visit order;
 * nodes with any other kind of edge are skipped.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.OperationInvocationEdge;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;

/**
 * Constructs the composition from a backward chaining path
 * 
 */
public class BackwardCompositionVisitor implements AStarConfigurationPhase.AStarPathVisitor<ConfigurationNode> {

	/** The currently built composition. */
	private final SequentialComposition builtComposition;

	/**
	 * @param domain The composition domain of the composition
	 */
	public BackwardCompositionVisitor(final CompositionDomain domain) {
		this.builtComposition = new SequentialComposition(domain);
	}

	@Override
	public boolean visitNode(final ConfigurationNode node) {
		if (node.getEdgeToParent() instanceof OperationInvocationEdge) {
			this.builtComposition.addOperationInvocation(((OperationInvocationEdge) node.getEdgeToParent()).getOperationInvocation());
		}
		// Always true, so a caller that stops on false walks the whole path.
		return true;
	}

	public SequentialComposition getBuiltComposition() {
		// Returns the same object the visits append to, not a snapshot.
		return this.builtComposition;
	}

}
