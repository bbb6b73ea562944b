/*
 * Wraps the outcome of a propositional backward search as a Configuration: the aggregated
 * non-functional cost of the solution, the number of edges on its path, and the path's nodes.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.util.List;

public class PropositionalBackwardResult implements Configuration<Operation> {

	/**
	 * PropositionalBackwardPhase passes the number of visited path nodes minus one here.
	 */
	private final int edgeCount;
	private final List<PropositionalSearchNode> solutionPath;
	private final NonFunctionalRequirementVector nfPropsOfSolution;

	public PropositionalBackwardResult(NonFunctionalRequirementVector pNfPropsOfSolution, final int pEdgeCount, final List<PropositionalSearchNode> pSolutionPath) {
		this.edgeCount = pEdgeCount;
		this.solutionPath = pSolutionPath;
		this.nfPropsOfSolution = pNfPropsOfSolution;
	}

	@Override
	public Operation getRealizedComponent() {
		// The realized operation carries only the cost vector and has empty precondition and
		// effect states, so callers must cast to this type to reach the edge count or path.
		return new Operation("prop-solution", new ConfigurationState(), new ConfigurationState(), nfPropsOfSolution);
	}

	public int getEdgeCount() {
		return edgeCount;
	}

	public List<PropositionalSearchNode> getSoutionPath() {
		return solutionPath;
	}
}
