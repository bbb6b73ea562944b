/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

/** A disjunction of literals. */
public class Clause extends LiteralSet {
	private static final long serialVersionUID = 1L;
}
