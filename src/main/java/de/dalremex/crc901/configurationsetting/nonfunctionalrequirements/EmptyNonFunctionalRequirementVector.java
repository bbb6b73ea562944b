/*
 * Marks a requirement vector as the neutral operand: NFModule.aggregate returns the other vector
 * unchanged when one side is this type, and isViolatedBy never reports a violation for it.
 */
package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

/**
 * Empty vector for neutral Operations
 *
 */
public class EmptyNonFunctionalRequirementVector extends NonFunctionalRequirementVector {

	/**
	 * This prefix is used in toString().
	 */
	private static final String toStringPrefix = EmptyNonFunctionalRequirementVector.class.getName();

	/**
	 *
	 * @param requirements
	 *            Array of requirements
	 */
	EmptyNonFunctionalRequirementVector(final Number[] requirements) {
		super(requirements);
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof EmptyNonFunctionalRequirementVector) {
			final EmptyNonFunctionalRequirementVector other = (EmptyNonFunctionalRequirementVector) o;
			// Values are ignored, so any two empty vectors of the same length are equal, such as
			// two built by newEmptyVector on one module.
			return other.getLength() == this.getLength();
		}
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder(EmptyNonFunctionalRequirementVector.toStringPrefix).append(": ").append(super.toString()).toString();
	}
}
