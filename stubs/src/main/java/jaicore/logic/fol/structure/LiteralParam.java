/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

/**
 * A named parameter of a literal, with an optional type. Two parameters of the same kind (variable or
 * constant) are equal iff their names are equal.
 */
public abstract class LiteralParam {
	private final String name;
	private final Type type;

	protected LiteralParam(final String name, final Type type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public Type getType() {
		return this.type;
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof LiteralParam) || (obj instanceof VariableParam) != (this instanceof VariableParam)) {
			return false;
		}
		return this.name.equals(((LiteralParam) obj).name);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
