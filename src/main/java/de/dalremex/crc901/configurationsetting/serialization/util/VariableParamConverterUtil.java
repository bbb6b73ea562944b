/*
 * Converts VariableParams to and from 'name:type' text and comma-separated lists of such entries.
 * Single entries are handled by the two parameter methods, which the list and set methods call for
 * each element; the string form falls back to 'undefined' when a parameter has no type.
 */
package de.dalremex.crc901.configurationsetting.serialization.util;

import jaicore.logic.fol.structure.TypeModule;
import jaicore.logic.fol.structure.VariableParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VariableParamConverterUtil {

	public static final String convertParameterToString(VariableParam parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException("argument in convertParameterToString must not be null.");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(parameter.getName());
		sb.append(":");
		// An untyped parameter is written as 'name:undefined', which reads back through the colon
		// branch.
		sb.append((parameter.getType() != null) ? parameter.getType().getName() : "undefined");
		return sb.toString();
	}

	public static final VariableParam convertStringToParameter(String parameterString, TypeModule typeMod) {
		if (parameterString.equals("")) {
			throw new IllegalArgumentException("String to be converted into parameter must not the empty string.");
		}

		// Without a colon the whole string, untrimmed, becomes an untyped parameter; with one, 'x
		// : a:b' gives name 'x' and type name 'a:b'.
		String[] paramAndType = parameterString.split(":");
		if (paramAndType.length > 1) {
			// re-join all tokens after the name, since the type name itself may contain colons
			String typeString = paramAndType[1].trim();
			for (int i = 2; i < paramAndType.length; i++) {
				typeString += ":";
				typeString += paramAndType[i].trim();
			}
			return new VariableParam(paramAndType[0].trim(), typeMod.getType(typeString));
		} else {
			return new VariableParam(parameterString);
		}

	}

	public static String convertIOParamSetToString(Collection<VariableParam> parameterList) {
		StringBuilder sb = new StringBuilder();
		boolean firstListElement = true;
		for (VariableParam inputParam : parameterList) {
			if (firstListElement) {
				firstListElement = false;
			} else {
				sb.append(",");
			}
			sb.append(convertParameterToString(inputParam));
		}
		return sb.toString();
	}

	public static Set<VariableParam> convertStringToIOParamSet(String parameterList, TypeModule typeMod) {
		String[] singleParameters = parameterList.split(",");

		Set<VariableParam> paramSet = new HashSet<>();

		// The check is needed because ''.split(',') yields one empty token, which
		// convertStringToParameter rejects; an empty entry inside a list, as in 'a:T,,b:U', still
		// throws IllegalArgumentException.
		if (parameterList.trim().isEmpty()) {
			return paramSet;
		}

		for (String param : singleParameters) {
			paramSet.add(convertStringToParameter(param, typeMod));
		}
		return paramSet;
	}

	/**
	 * Same parsing as the set variant, but keeps the written order and any repeated entries.
	 */
	public static List<VariableParam> convertStringToIOParamList(String parameterList, TypeModule typeMod) {
		String[] singleParameters = parameterList.split(",");

		List<VariableParam> paramList = new ArrayList<>();

		if (parameterList.trim().isEmpty()) {
			return paramList;
		}

		for (String param : singleParameters) {
			paramList.add(convertStringToParameter(param, typeMod));
		}
		return paramList;
	}

}
