/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.util;

import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralSet;

/** Set operations on literal sets that leave their arguments unchanged. */
public class LogicUtil {

	private LogicUtil() {
	}

	public static LiteralSet intersectionOfLiteralSets(final LiteralSet a, final LiteralSet b) {
		LiteralSet result = new LiteralSet();
		for (Literal l : a) {
			if (b.contains(l)) {
				result.add(l);
			}
		}
		return result;
	}

	public static LiteralSet differenceOfLiteralSets(final LiteralSet a, final LiteralSet b) {
		LiteralSet result = new LiteralSet();
		for (Literal l : a) {
			if (!b.contains(l)) {
				result.add(l);
			}
		}
		return result;
	}
}
