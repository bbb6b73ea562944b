/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.util;

import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.InterpretedLiteral;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Reads literals written as text: "!p(x,'c')"; quoted names are constants, others variables. */
public class LiteralStringParser {

	private LiteralStringParser() {
	}

	/** @return the literals of a text that joins them by "&amp;" */
	public static LiteralSet convertStringToLiteralSetWithConst(final String literals, final Set<String> evaluablePredicates) {
		LiteralSet set = new LiteralSet();
		for (String literal : literals.split("&")) {
			if (!literal.trim().isEmpty()) {
				set.add(convertStringToLiteralWithConst(literal, evaluablePredicates));
			}
		}
		return set;
	}

	/** @return the literal, an InterpretedLiteral if its predicate is evaluable */
	public static Literal convertStringToLiteralWithConst(final String literal, final Set<String> evaluablePredicates) {
		String[] parts = literal.trim().split("[(),]");
		String property = parts[0].trim();
		List<LiteralParam> params = new ArrayList<>();
		for (int i = 1; i < parts.length; i++) {
			String name = parts[i].trim();
			if (name.matches("'.*'|\".*\"")) {
				params.add(new ConstantParam(name.substring(1, name.length() - 1)));
			} else if (!name.isEmpty()) {
				params.add(new VariableParam(name));
			}
		}
		String predicate = property.startsWith("!") ? property.substring(1) : property;
		return evaluablePredicates.contains(predicate) ? new InterpretedLiteral(property, params) : new Literal(property, params);
	}
}
