package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

/**
 * One dimension of a non-functional vector: its numeric type and the function that aggregates two
 * values of it.
 */
public class NonFunctionalRequirement {

	/** numeric types of a requirement's values */
	public enum Type {
		BYTE, SHORT, INT, LONG, FLOAT, DOUBLE
	}

	private final Type type;
	private final AggregationFunction func;
	/** The name as read, with its leading blank (" cost"), or null. */
	private final String name;

	public NonFunctionalRequirement(final Type type, final AggregationFunction func) {
		this(type, func, null);
	}

	public NonFunctionalRequirement(final Type type, final AggregationFunction func, final String name) {
		this.type = type;
		this.func = func;
		this.name = name;
	}

	public Type getType() {
		return this.type;
	}

	public AggregationFunction getFunc() {
		return this.func;
	}

	/**
	 * @return the line of a [nonfunctionalrequirements] segment, e.g. "int cost:+"
	 */
	@Override
	public String toString() {
		return this.type.name().toLowerCase() + (this.name == null ? "" : this.name) + ":" + this.func;
	}
}
