/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.HashSet;

/** A conjunction of Horn rules. */
public class HornFormula extends HashSet<HornRule> {
	private static final long serialVersionUID = 1L;
}
