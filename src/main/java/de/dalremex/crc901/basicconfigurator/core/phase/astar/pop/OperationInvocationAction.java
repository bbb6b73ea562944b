package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.configurationsetting.operation.Operation;

import jaicore.basic.SetUtil;

/**
 * An operation invocation action invokes an operation with its specified input parameters.
 * It inserts the corresponding operation into the POP-plan.
 */
public final class OperationInvocationAction extends PoPAction {
	private final Operation operation;

	public OperationInvocationAction(final Operation operation) {
		// Outputs are effect variables not already in the precondition. For example, precondition
		// {x} and effect {x,y} give output {y}.
		super(operation.getPrecondition().getVariableParams(), SetUtil.difference(operation.getEffect().getVariableParams(), operation.getPrecondition().getVariableParams()), operation.getPrecondition(), operation.getEffect());
		this.operation = operation;
	}

	/**
	 * Returns the operation associated to this action.
	 *
	 * @return The operation, which is associated to the action.
	 */
	public Operation getOperation() {
		return this.operation;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Operation invocation: ");
		sb.append(super.toString());
		return sb.toString();
	}
}
