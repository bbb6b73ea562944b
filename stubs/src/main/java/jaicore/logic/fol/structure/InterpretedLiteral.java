/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.List;

/** A literal whose predicate can be evaluated, i.e. a possible branching condition. */
public class InterpretedLiteral extends Literal {

	public InterpretedLiteral(final String property, final List<? extends LiteralParam> parameters) {
		super(property, parameters);
	}
}
