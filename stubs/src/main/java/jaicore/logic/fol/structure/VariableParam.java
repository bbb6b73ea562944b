/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

/** A variable of a literal; an untyped variable has the type null. */
public class VariableParam extends LiteralParam {

	public VariableParam(final String name) {
		this(name, null);
	}

	public VariableParam(final String name, final Type type) {
		super(name, type);
	}
}
