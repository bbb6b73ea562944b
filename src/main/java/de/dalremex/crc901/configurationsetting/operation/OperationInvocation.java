package de.dalremex.crc901.configurationsetting.operation;

import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;

import java.util.Map;

/**
 * This class represents a single invocation of an operation during a composition
 * process.
 */
public class OperationInvocation implements ICompositionComponent {

	/** operation referred to */
	private Operation operation;
	/** (operation) input parameter mapped to (composition) input parameter */
	private Map<VariableParam, LiteralParam> inputMapping;
	/** (operation) output parameter mapped to (composition) output parameter */
	private Map<VariableParam, VariableParam> outputMapping;

	/**
	 * All three references are stored as given, without copying.
	 */
	public OperationInvocation(Operation operation, Map<VariableParam, LiteralParam> inputMapping,
			Map<VariableParam, VariableParam> outputMapping) {
		this.operation = operation;
		this.inputMapping = inputMapping;
		this.outputMapping = outputMapping;
	}

	/** Getter for the operation */
	public Operation getOperation() {
		return operation;
	}

	/** Getter for the input mapping */
	public Map<VariableParam, LiteralParam> getInputMapping() {
		return inputMapping;
	}

	/** Getter for the outputMapping which maps operation parameters */
	public Map<VariableParam, VariableParam> getOutputMapping() {
		return outputMapping;
	}

	@Override
	public String toString() {
		// Renders a call such as "(r, s) := op(a, b);". Outputs and arguments follow the
		// operation's parameter list order.
		final StringBuilder sb = new StringBuilder();
		boolean first = true;

		// generate the call returns
		if (!operation.getOutputParameters().isEmpty()) {
			sb.append("(");
			for (VariableParam param : operation.getOutputParameters()) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				// Every output parameter of the operation needs an entry in outputMapping, or
				// getName is called on null.
				final VariableParam outputVar = outputMapping.get(param);
				sb.append(outputVar.getName());
			}
			sb.append(")");
			sb.append(" := ");
		}

		// generate the call invocation
		sb.append(operation.getName());
		sb.append("(");
		// keep bracket open for further arguments

		// conclude arguments
		first = true;
		for (VariableParam param : operation.getInputParameters()) {
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			// Every input parameter needs an entry in inputMapping, for the same reason.
			sb.append(inputMapping.get(param).getName());
		}
		// generate final brackets and conclude the method call by a semicolon
		sb.append(");");

		return sb.toString();
	}

}
