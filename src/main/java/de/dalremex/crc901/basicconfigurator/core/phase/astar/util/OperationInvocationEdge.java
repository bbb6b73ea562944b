package de.dalremex.crc901.basicconfigurator.core.phase.astar.util;

import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;

/**
 * Class that represents an edge in a graph. This type of edge represents an
 * OperationInvocation.
 *
 */
public class OperationInvocationEdge extends AStarSearchEdge {
	/**
	 * The invocation this edge stands for. Only the constructor assigns it; there is no setter.
	 */
	private OperationInvocation operationInvocation;

	public OperationInvocationEdge(OperationInvocation operationInvocation) {
		this.operationInvocation = operationInvocation;
	}

	public OperationInvocation getOperationInvocation() {
		return this.operationInvocation;
	}

}
