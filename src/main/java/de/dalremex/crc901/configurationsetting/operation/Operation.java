/*
 * Describes one operation by its name, ordered input and output parameter lists, a precondition
 * and an effect held as ConfigurationState objects, and a vector of non-functional properties.
 * Both constructors end in the full one, which copies the two interface states, so later changes
 * to the passed states do not reach the operation. The parameter lists and the vector are kept
 * exactly as given. Getters return these internal objects directly, so changes made through them
 * alter the operation itself.
 */
package de.dalremex.crc901.configurationsetting.operation;

import de.dalremex.crc901.configurationframework.Component;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.VariableParam;

import java.util.ArrayList;
import java.util.List;

public class Operation implements Component {
	
	private String name = "";
	
	
	protected final List<VariableParam> inputParameters;
	protected final List<VariableParam> outputParameters;
	
	/**
	 * applicability condition ({@code requiredInterface}) and effect
	 * ({@code providedInterface}) represented as ConfigurationState objects
	 */
	protected ConfigurationState requiredInterface;
	protected ConfigurationState providedInterface;

	protected NonFunctionalRequirementVector nonFuncRequrirements;
	
	
	
	public Operation(String name, final List<VariableParam> inputParameters, final List<VariableParam> outputParameters, final ConfigurationState pRequiredInterface, final ConfigurationState pProvidedInterface, final NonFunctionalRequirementVector nonFunctionRequirementVector) {
		this.name = name;
		this.inputParameters = inputParameters;
		this.outputParameters = outputParameters;
		// The copy constructor turns a null state into an empty one and logs a warning instead of
		// failing.
		this.requiredInterface = new ConfigurationState(pRequiredInterface);
		this.providedInterface = new ConfigurationState(pProvidedInterface);
		this.nonFuncRequrirements = nonFunctionRequirementVector;
	}

	public Operation(String name, final ConfigurationState pRequiredInterface, final ConfigurationState pProvidedInterface, final NonFunctionalRequirementVector nonFunctionRequirementVector) {
		// Inputs are all variables of the required state, and outputs are only the variables that
		// the provided state has beyond them. With required {x} and provided {x, y}, this gives
		// inputs [x] and outputs [y]. Both states must be non-null, since their variables are read
		// before any copy is made. List order follows the sets' iteration order.
		this(name, new ArrayList<>(pRequiredInterface.getVariableParams()), new ArrayList<>(SetUtil.difference(pProvidedInterface.getVariableParams(), pRequiredInterface.getVariableParams())), pRequiredInterface, pProvidedInterface, nonFunctionRequirementVector);
	}

	public ConfigurationState getPrecondition() {
		return requiredInterface;
	}

	public ConfigurationState getEffect() {
		return providedInterface;
	}

	public List<VariableParam> getInputParameters() {
		return inputParameters;
	}

	public List<VariableParam> getOutputParameters() {
		return outputParameters;
	}

	public NonFunctionalRequirementVector getNonFunctionalRequirements() {
		return nonFuncRequrirements;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Service ");
		// An empty name is printed as "<noname>".
		sb.append(!"".equals(getName()) ? getName() : "<noname>");
		sb.append(this.requiredInterface);
		sb.append(" - ");
		sb.append(this.providedInterface);
		sb.append(" NFV:  ");
		sb.append(this.nonFuncRequrirements);

		return sb.toString();
	}

	public String toFormattedString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Service: ");
		sb.append(!"".equals(getName()) ? getName() : "<noname>");
		sb.append("\n");
		sb.append("Required: ");
		sb.append(this.requiredInterface);
		sb.append("\n");
		sb.append("Provided: ");
		sb.append(this.providedInterface);
		sb.append("\n");
		sb.append("Non Functional Requirements: ");
		// Unlike toString, this needs a non-null vector, because toString is called on it
		// directly.
		sb.append(nonFuncRequrirements.toString());

		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
