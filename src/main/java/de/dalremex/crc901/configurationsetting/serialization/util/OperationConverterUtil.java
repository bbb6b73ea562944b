/*
 * Converts an Operation to and from one line of six ';'-separated fields: name, input parameters,
 * output parameters, precondition, effect and non-functional requirement vector. Parameter lists
 * and conditions are delegated to the parameter and literal converter utilities. On parsing, one
 * variable map is filled first by the inputs and then by the outputs, so the precondition can
 * resolve only input variables while the effect can resolve both.
 */
package de.dalremex.crc901.configurationsetting.serialization.util;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class OperationConverterUtil {
	
	public static String convertOperationToString(Operation op) {
		StringBuilder sb = new StringBuilder();
		sb.append(op.getName());
		sb.append(";");
		sb.append(VariableParamConverterUtil.convertIOParamSetToString(op.getInputParameters()));
		sb.append(";");
		sb.append(VariableParamConverterUtil.convertIOParamSetToString(op.getOutputParameters()));
		sb.append(";");
		sb.append(LiteralConverterUtil.convertConditionToString(op.getPrecondition().getCondition(), true));
		sb.append(";");
		sb.append(LiteralConverterUtil.convertConditionToString(op.getEffect().getCondition(), true));
		sb.append(";");
		sb.append(op.getNonFunctionalRequirements().toString());
		return sb.toString();
	}

	public static Operation convertStringToOperation(String operationString, CompositionDomain compDomain) throws IOException {
		if (compDomain == null || operationString.equals("")) {
			throw new IllegalArgumentException();
		}
		// String.split drops trailing empty strings, so ';;;' yields an empty array and null is
		// returned, while 'op;a:T;;;;' yields two parts and fails at index 2 with an IOException.
		String[] operationParts = operationString.split(";");
		if (operationParts.length > 0) {
			try {
				String name = operationParts[0].trim();
				String inputVars = operationParts[1].trim();
				String outputVars = operationParts[2].trim();
				String precondition = operationParts[3].trim();
				String postcondition = operationParts[4].trim();
				// The vector is parsed before any parameter, so a malformed vector is reported
				// before parameter or condition errors.
				NonFunctionalRequirementVector vector = NonFunctionalRequirementsUtil.convertStringToNonFuncReqVector(operationParts[5].trim(), compDomain.getNFModule());

				// Shared by both configuration-state calls below; the postcondition sees the
				// inputs registered by the first call, and an output with the same name as an
				// input replaces it.
				Map<String, VariableParam> variableMap = new HashMap<>();

				List<VariableParam> inputVarsConverted = VariableParamConverterUtil.convertStringToIOParamList(inputVars, compDomain.getTypeModule());
				List<VariableParam> outputVarsConverted = VariableParamConverterUtil.convertStringToIOParamList(outputVars, compDomain.getTypeModule());
				// The parameter text is parsed again here, so the ConfigurationState holds
				// VariableParam objects separate from those in the lists built above.
				ConfigurationState requiredInterface = convertStringToConfigurationState(inputVars, precondition, variableMap, compDomain);
				ConfigurationState providedInterface = convertStringToConfigurationState(outputVars, postcondition, variableMap, compDomain);
				return new Operation(name, inputVarsConverted, outputVarsConverted, requiredInterface, providedInterface, vector);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new IOException("String representation of operation has not the right format to be converted");
			}
		}
		return null;
	}

	/**
	 * Rebuilds the literal from its property name and fresh VariableParams that carry only the
	 * names, so parameter types are not kept.
	 */
	private static Literal convertLiteral(Literal l) {
		return new Literal(l.getPropertyName(), convertParamList(l.getVariableParams()));
	}

	private static List<VariableParam> convertParamList(Collection<VariableParam> l) {
		return l.stream().map(p -> convertParam(p)).collect(Collectors.toList());
	}

	private static VariableParam convertParam(VariableParam p) {
		return new VariableParam(p.getName());
	}

	public static ConfigurationState convertStringToConfigurationState(String variablesString, String conditionString, Map<String, VariableParam> variableMap, CompositionDomain compDomain)
			throws IOException {
		ConfigurationState configurationState = new ConfigurationState();

		Set<VariableParam> parameterList = VariableParamConverterUtil.convertStringToIOParamSet(variablesString, compDomain.getTypeModule());
		for (VariableParam param : parameterList) {
			// The caller's map is mutated, so the condition parsed below can resolve these names
			// and later calls with the same map see them too.
			variableMap.put(param.getName(), param);
			configurationState.addVariableParam(param);
		}

		LiteralSet condition = LiteralConverterUtil.convertStringToCondition(conditionString, variableMap, true, compDomain.getInterpretedLiteralNames(), compDomain.getTypeModule());
		configurationState.addAll(condition);

		return configurationState;
	}
}
