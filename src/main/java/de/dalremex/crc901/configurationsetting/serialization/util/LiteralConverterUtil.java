package de.dalremex.crc901.configurationsetting.serialization.util;

import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.InterpretedLiteral;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.Monom;
import jaicore.logic.fol.structure.Type;
import jaicore.logic.fol.structure.TypeModule;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.logic.fol.util.LiteralStringParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiteralConverterUtil {
	
	public static final String convertLiteralToString(Literal pLiteral) {
		StringBuilder sb = new StringBuilder();
		sb.append(pLiteral.getProperty());
		sb.append("(");
		boolean firstParam = true;
		for (LiteralParam param : pLiteral.getParameters()) {
			if (!firstParam) {
				sb.append(",");
			} else {
				firstParam = false;
			}
			sb.append(param.getName());
		}
		sb.append(")");
		return sb.toString();
	}

	public static final Literal convertStringToLiteral(String pLiteralString, Map<String, VariableParam> variableMap, Set<String> interpretedLiterals, TypeModule typeModule)
			throws IOException {
		try {
			// Split literal into tokens
			String[] literalSplit = pLiteralString.trim().split("['('')',]");

			// Read literal property/name:
			String literalProperty = literalSplit[0].trim();

			// Read parameters/parameterList:
			List<LiteralParam> parameterList = new LinkedList<LiteralParam>();
			// Variable names take precedence, and a name is checked as a constant only if
			// variableMap has no entry for it. A literal with no parameters, e.g. "P()", gives an
			// empty parameter list.
			for (int i = 1; i < literalSplit.length; i++) {
				VariableParam variable = variableMap.get(literalSplit[i].trim());
				if (variable != null) {
					parameterList.add(variable);
				} else {
					String constantName = literalSplit[i].trim();
					Type constantType = typeModule.getConstantType(constantName);
					if (constantType != null) {
						parameterList.add(new ConstantParam(constantName, constantType));
					} else {
						throw new IllegalArgumentException("Constant " + constantName + " is used but has no type definition!");
					}
				}
			}

			// return appropriate literal (regular or interpreted)
			Literal generalLiteral = new Literal(literalProperty, parameterList);
			// A literal counts as interpreted if either its property or its negated form's
			// property is in the set.
			if (interpretedLiterals.contains(generalLiteral.getProperty()) || interpretedLiterals.contains(generalLiteral.toggleNegation().getProperty())) {
				return new InterpretedLiteral(literalProperty, parameterList);
			} else {
				return new Literal(literalProperty, parameterList);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException("A literal has unexpected format: \"" + pLiteralString + "\"");
		}
	}

	/**
	 * Literals are joined with '&' for a monom and '|' for a clause, in the condition's iteration
	 * order. An empty condition gives "".
	 */
	public static String convertConditionToString(LiteralSet condition, boolean asMonom) {
		// Write literals into StringBuilder
		StringBuilder sb = new StringBuilder();
		boolean firstListElement = true;
		for (Literal lit : condition) {
			if (firstListElement) {
				firstListElement = false;
			} else {
				if (asMonom) {
					sb.append("&");
				} else {
					sb.append("|");
				}
			}
			sb.append(convertLiteralToString(lit));
		}
		return sb.toString();
	}

	/**
	 * The empty string returns an empty Monom or Clause without parsing. Each literal is trimmed
	 * before conversion.
	 */
	public static LiteralSet convertStringToCondition(String conditionString, Map<String, VariableParam> variableMap, boolean asMonom, Set<String> interpretedLiterals, TypeModule typeMod)
			throws IOException {
		LiteralSet o;
		String splitter = "";
		if (asMonom) {
			o = new Monom();
			splitter = "&";
		} else {
			o = new Clause();
			// '|' must be escaped because String.split takes a regular expression.
			splitter = "\\|";
		}

		// Check for empty condition
		if (conditionString.equals("")) {
			return o;
		}

		// Regular condition
		String[] literals = conditionString.split(splitter);
		for (String lit : literals) {
			o.add(convertStringToLiteral(lit.trim(), variableMap, interpretedLiterals, typeMod));
		}
		return o;
	}

	/**
	 * This method will translate a List of Literals in String format (for example:
	 * A(a,b),B(c),C(d)) into a LiteralSet containing the converted Literals.
	 *
	 * @param literalSetString
	 *            The Literals in String Format
	 * @param evaluablePredicates
	 *            List of evaluable predicates to check if it is a regular or an
	 *            evaluable literal
	 * @return A set of literals in logic format as stated above
	 */
	public static LiteralSet convertStringToLiteralSetWithConst(String literalSetString, Set<String> evaluablePredicates) {
		return LiteralStringParser.convertStringToLiteralSetWithConst(literalSetString, evaluablePredicates);
	}

	/**
	 * This method will translate a simple Literal in String format (for example:
	 * "goalNode(a,b)") into a Literal.
	 *
	 * @param literalString
	 *            The Literal in String Format
	 * @param evaluablePredicates
	 *            List of evaluable predicates to check if it is a regular or an
	 *            evaluable Literal
	 * @return The literal in logic format as stated above
	 */
	public static Literal convertStringToLiteralWithConst(String literalString, Set<String> evaluablePredicates) {
		return LiteralStringParser.convertStringToLiteralWithConst(literalString, evaluablePredicates);
	}

}
