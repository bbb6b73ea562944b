/*
 * Parses non-functional requirement definitions written as '<TYPE> [NAME]:<FUNC>' and
 * comma-separated requirement vectors, and turns both back into text through their own toString. A
 * definition is checked against one shared regex matcher, given a numeric type from its first
 * keyword, and bound to an aggregation function found by key in a caller-supplied map; vector
 * tokens go to the given module, whose IllegalArgumentException becomes an IOException.
 */
package de.dalremex.crc901.configurationsetting.serialization.util;

import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.AggregationFunction;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirement;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NonFunctionalRequirementsUtil {
	
	/**
	 * One Matcher instance is shared by every caller, and reset() rebinds its input, so concurrent
	 * use would mix up its state; this is why the parsing method is synchronized.
	 */
	public static final Matcher REQUIREMENT = Pattern.compile("(\\w+\\s*(\\s+(\\w+\\s*)+)?\\s*\\:\\s*.+)").matcher("");

	public static synchronized NonFunctionalRequirement convertStringToNonFuncRequirementDefinition(String reqString, Map<String, AggregationFunction> funMap) throws IOException {
		NonFunctionalRequirement nf = null;

		if (!REQUIREMENT.reset(reqString.trim()).matches()) {
			throw new IOException(String.format("Parsing Error: The given line '%s' doesn't match the pattern '<TYPE> [NAME]:<FUNC>'", reqString.trim()));
		}

		final String[] reqSplit = reqString.trim().split(":");
		NonFunctionalRequirement.Type type = null;
		final String[] nameSplit = reqSplit[0].trim().split("\\s+");
		// Only the six numeric primitive keywords are mapped; any other first token leaves type
		// null, and it is passed to the constructor as null.
		switch (nameSplit[0].trim()) {
		case "byte": type = NonFunctionalRequirement.Type.BYTE; break;
		case "short": type = NonFunctionalRequirement.Type.SHORT; break;
		case "int": type = NonFunctionalRequirement.Type.INT; break;
		case "long": type = NonFunctionalRequirement.Type.LONG; break;
		case "float": type = NonFunctionalRequirement.Type.FLOAT; break;
		case "double": type = NonFunctionalRequirement.Type.DOUBLE; break;
		}

		String name = null;
		// The name is the text after the type keyword and before the colon: for 'int latency :
		// sum' the type is INT, the name holds 'latency' and the function key is 'sum'.
		if (nameSplit.length >= 2) {
			name = reqSplit[0].trim().substring(nameSplit[0].trim().length());
		}

		AggregationFunction func = funMap.get(reqSplit[1].trim());
		if (func != null) {
			nf = new NonFunctionalRequirement(type, func, name);
		} else {
			throw new IOException(String.format("No aggregattion function available for key '%s'", reqSplit[1].trim()));
		}
		return nf;
	}

	public static String convertNonFuncRequirementToString(NonFunctionalRequirement nfr, Map<String, AggregationFunction> funMap) {
		return nfr.toString();
	}

	public static NonFunctionalRequirementVector convertStringToNonFuncReqVector(String reqString, NFModule nfModule) throws IOException {
		NonFunctionalRequirementVector vector = null;

		final String trimmedString = reqString.trim();
		// Drops the first and last character before splitting on commas, so '(3,5)' yields the
		// tokens '3' and '5'; input shorter than two characters makes substring throw
		// StringIndexOutOfBoundsException, not IOException.
		final String tempString = trimmedString.substring(1, trimmedString.length() - 1);
		final String[] vecSplit = tempString.split(",");
		try {
			vector = nfModule.newVector(vecSplit);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		return vector;
	}
	
	public static String convertNonFuncRequirementsToString(NonFunctionalRequirementVector nfrs) {
		return nfrs.toString();
	}
}
