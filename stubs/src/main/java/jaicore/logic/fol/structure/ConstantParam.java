/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

/** A constant of a literal. */
public class ConstantParam extends LiteralParam {

	public ConstantParam(final String name) {
		this(name, null);
	}

	public ConstantParam(final String name, final Type type) {
		super(name, type);
	}

	/** Constants declared through these constructors are ordinary constants, which variables may be bound to. */
	public boolean variablesMayBeUnifiedWithThisConstant() {
		return true;
	}
}
