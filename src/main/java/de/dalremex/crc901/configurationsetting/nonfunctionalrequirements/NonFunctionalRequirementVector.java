package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

/**
 * A vector filled with NonFunctionalRequirements.
 * Has a package-private constructor used by NFModule.
 */
public class NonFunctionalRequirementVector implements Cloneable {

	/**
	 * Requirements are stored in an array.
	 */
	private final Number[] requirements;

	/**
	 *
	 * @param requirements
	 */
	NonFunctionalRequirementVector(final Number... requirements) {
		this.requirements = requirements;
    }

	/**
	 * Returns the length of the vector, i.e. the number of requirements.
	 *
	 * @return length
	 */
	public int getLength() {
        return this.requirements.length;
    }

	/**
	 * Return the value of the vector at the specified position.
	 *
	 * @param position
	 * 	To specify the location of the vector value to return.
	 * @return requirement at the specified position
	 * @throws ArrayIndexOutOfBoundsException
	 * 	- if the specified position is negative or not less than the vector length.
	 */
	public Number getValue(final int position) throws ArrayIndexOutOfBoundsException {
		return this.requirements[position];
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("(");
		for (final Number n : this.requirements) {
			sb.append(n.toString());
			sb.append(",");
		}
		// Removes the trailing comma. An empty vector prints as "()".
		final int lastComma = sb.lastIndexOf(",");
		if (lastComma >= 0) {
			sb.deleteCharAt(lastComma);
		}
		sb.append(")");

		return sb.toString();
	}

	@Override
    public boolean equals(final Object other) {
		// Object.equals is identity, so the same instance is equal without comparing values.
		if (super.equals(other)) {
			return true;
		}
		if (other instanceof NonFunctionalRequirementVector) {
			final NonFunctionalRequirementVector otherVector = (NonFunctionalRequirementVector) other;

			if (otherVector.getLength() == this.getLength()) {
				for (int i = 0; i < this.getLength(); i++) {
					boolean temp = this.getValue(i).equals(otherVector.getValue(i));
					// Values of different classes count as equal when both their long and double
					// views match. Integer 5 equals Double 5.0, but Integer 5 and Double 5.5
					// differ because their double views differ.
					temp = temp || (this.getValue(i).longValue() == otherVector.getValue(i).longValue() && this.getValue(i).doubleValue() == otherVector.getValue(i).doubleValue());
					if (!temp) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Checks if any value of the other vector exceeds the related value of this vector, taken as bound.
	 * @param other
	 * 	The vector to check against this bound
	 * @return True if the other vector violates this bound
	 */
	public boolean isViolatedBy(final NonFunctionalRequirementVector other) {
		// An empty bound is never violated, whatever the length of the other vector.
		if (this instanceof EmptyNonFunctionalRequirementVector) {
			return false;
		}
		// This runs before the length check, so an equal vector never violates and never throws.
		if (this.equals(other)) {
			return false;
		}

		if (other.getLength() != this.getLength()) {
			throw new IllegalArgumentException("other and this have different length, can not be compared.");
		}

		for (int i = 0; i < this.requirements.length; i++) {
			final Number bound = this.getValue(i);
			final Number otherNumber = other.getValue(i);

			// A single entry above its bound is enough, and smaller entries elsewhere do not
			// offset it. Bound (1,2,3) is violated by (3,2,1) at index 0.
			if ((bound instanceof Byte) && ((Byte) bound).byteValue() < otherNumber.doubleValue()) {
				return true;
			}
			if ((bound instanceof Short) && ((Short) bound).shortValue() < otherNumber.doubleValue()) {
				return true;
			}
			if ((bound instanceof Integer) && ((Integer) bound).intValue() < otherNumber.doubleValue()) {
				return true;
			}
			if ((bound instanceof Long) && ((Long) bound).longValue() < otherNumber.doubleValue()) {
				return true;
			}
			if ((bound instanceof Float) && ((Float) bound).floatValue() < otherNumber.doubleValue()) {
				return true;
			}
			if ((bound instanceof Double) && ((Double) bound).doubleValue() < otherNumber.doubleValue()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Negation of isViolatedBy.
	 * @param other
	 * 	The vector to check against this bound
	 * @return True if the other vector does not violate this bound
	 */
	public boolean isDominatedBy(final NonFunctionalRequirementVector other) {
		// Equal vectors count as dominated.
		return !this.isViolatedBy(other);
	}

	@Override
	public NonFunctionalRequirementVector clone() {
		// The copy shares the value array with this vector.
		return new NonFunctionalRequirementVector(this.requirements);
	}
}
