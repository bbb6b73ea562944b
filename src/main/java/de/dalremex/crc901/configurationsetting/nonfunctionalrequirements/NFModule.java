package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * The class which functions as a factory for NonFunctionalRequirementVector. A NFModule contains a list of
 * NonFunctionalRequirement objects to specify, which vectors can be created via this NFModule object.
 *
 */
public class NFModule implements Iterable<NonFunctionalRequirement> {

	/**
	 * A array of object contains all specified non functional requirements
	 */
	private final NonFunctionalRequirement[] requirements;

	/**
	 * Creates a NF module from its requirements.
	 * @param requirements
	 */
	public NFModule(final NonFunctionalRequirement... requirements) {
		// The array is kept as passed, not copied. With no arguments the module has zero
		// requirements and builds zero-length vectors.
		this.requirements = requirements;
	}

	/**
	 * Returns the number of non functional requirements
	 *
	 * @return The number of non functional requirements
	 */
	public int getCount() {
		return this.requirements.length;
	}

	/**
	 * Returns if the modules commited via arguments are compatible, i.e. if all of them have the same number of non
	 * functional requirements.
	 *
	 * @param modules
	 *            The modules to compare
	 * @return True if the modules are compatible, false otherwise
	 */
	public static boolean compatible(final NFModule... modules) {
		NFModule prev = null;
		for (final NFModule module : modules) {
			// Each module is compared with the one before it, so true means all counts are equal.
			// No modules or a single module is always compatible.
			if ((prev != null) && (prev.getCount() != module.getCount())) {
				return false;
			}
			prev = module;
		}
		return true;
	}

	/**
	 * Checks if the vector fits for the module, ie if its values can be parsed as the types of the requirements of this
	 * module
	 *
	 * @param vector
	 *            Vector
	 * @return True if the NfModule can handle the vector
	 */
	@SuppressWarnings("unused")
	public boolean canHandle(final NonFunctionalRequirementVector vector) {
		boolean ret = true;

		try {
			// The vector must have at least getCount() values. A shorter one throws
			// ArrayIndexOutOfBoundsException, which is not caught here.
			for (int i = 0; i < this.requirements.length; i++) {
				switch (this.requirements[i].getType()) {
				case BYTE:
					// Parsing the text form tests whether the value fits the type. For example
					// "300" as BYTE or "2.5" as INT throws NumberFormatException, which makes the
					// result false.
					final Byte b = new Byte(vector.getValue(i).toString());
					break;
				case DOUBLE:
					final Double d = new Double(vector.getValue(i).toString());
					break;
				case FLOAT:
					final Float f = new Float(vector.getValue(i).toString());
					break;
				case INT:
					final Integer in = new Integer(vector.getValue(i).toString());
					break;
				case LONG:
					final Long l = new Long(vector.getValue(i).toString());
					break;
				case SHORT:
					final Short s = new Short(vector.getValue(i).toString());
					break;
				}
			}
		} catch (final NumberFormatException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Creates a vector with all numbers with 0-value, derived from the type of the requirements.
	 *
	 * @return Vector with number with 0-value
	 */
	public NonFunctionalRequirementVector newVector() {
		return this.newVector_checked(getZeroArray());
	}

	/**
	 * Create the empty Vector for the given types with 0 entries.
	 * 
	 * @return empty NFR Vector for neutral operations.
	 */
	public EmptyNonFunctionalRequirementVector newEmptyVector() {
		return new EmptyNonFunctionalRequirementVector(getZeroArray());
	}

	/**
	 * Returns a Number array with neutral Element of addition.
	 * @return zeroArray
	 */
	private Number[] getZeroArray() {
		final Number[] zeroArray = new Number[this.requirements.length];
		for (int i = 0; i < zeroArray.length; i++) {
			switch (this.requirements[i].getType()) {
			case BYTE:
				zeroArray[i] = new Byte((byte) 0);
				break;
			case DOUBLE:
				zeroArray[i] = new Double(0);
				break;
			case FLOAT:
				zeroArray[i] = new Float(0);
				break;
			case INT:
				zeroArray[i] = new Integer(0);
				break;
			case LONG:
				zeroArray[i] = new Long(0);
				break;
			case SHORT:
				zeroArray[i] = new Short((short) 0);
				break;
			}
		}
		return zeroArray;
	}

	/**
	 * Creates a new vector, with the values commited via the list in the right representative types (this is done, while
	 * creating the Strings through a map on the number-elements)
	 *
	 * @param values
	 *            List of numbers
	 * @return A vector based on the commited values
	 * @throws IllegalArgumentException
	 *             If the list has not the right length or a value cannot be converted
	 */
	public NonFunctionalRequirementVector newVector(final List<Number> values) throws IllegalArgumentException {
		if (values.size() == this.requirements.length) {
			// Going through strings lets the String overload parse each value into its
			// requirement's type. Integer 2 for a DOUBLE requirement becomes Double 2.0, while 2.5
			// for an INT requirement raises IllegalArgumentException.
			final String[] valuesString = values.stream().map(n -> n.toString()).toArray(String[]::new);
			return this.newVector(valuesString);
		} else {
			// Only the wording differs between too long and too short. Both cases throw.
			final String keyword = (values.size() > this.requirements.length) ? "many" : "few";
			throw new IllegalArgumentException(String
					.format("Semantic Error: The given vector '%s' has too %s entries (Expected: %d / Found: %d)", values.toString(), keyword, this.requirements.length, values.size()));
		}
	}

	/**
	 * Just a simplification for the newVector(List...) -method.
	 *
	 * @param values
	 *            Vector
	 * @return Created vector-object
	 * @throws IllegalArgumentException
	 *             If the values have not the right length or a value cannot be converted
	 */
	public NonFunctionalRequirementVector newVector(final Number... values) throws IllegalArgumentException {
		if (values.length == this.requirements.length) {
			final String[] valuesString = Arrays.stream(values).map(n -> n.toString()).toArray(String[]::new);
			return this.newVector(valuesString);
		} else {
			final String keyword = (values.length > this.requirements.length) ? "many" : "few";
			throw new IllegalArgumentException(String
					.format("Semantic Error: The given vector '%s' has too %s entries (Expected: %d / Found: %d)", values.toString(), keyword, this.requirements.length, values.length));
		}
	}

	/**
	 * Parses the values into the types of the requirements and creates a vector from them.
	 * 
	 * @param values
	 * @return
	 * @throws IllegalArgumentException
	 */
	public NonFunctionalRequirementVector newVector(final String... values) throws IllegalArgumentException {
		if (values.length == this.requirements.length) {
			final Number[] numberArray = new Number[this.requirements.length];
			// Each string is parsed with the wrapper type of the requirement at the same index. A
			// parse failure is rethrown as IllegalArgumentException with the cause kept.
			try {
				for (int i = 0; i < numberArray.length; i++) {
					switch (this.requirements[i].getType()) {
					case BYTE:
						numberArray[i] = new Byte(values[i]);
						break;
					case DOUBLE:
						numberArray[i] = new Double(values[i]);
						break;
					case FLOAT:
						numberArray[i] = new Float(values[i]);
						break;
					case INT:
						numberArray[i] = new Integer(values[i]);
						break;
					case LONG:
						numberArray[i] = new Long(values[i]);
						break;
					case SHORT:
						numberArray[i] = new Short(values[i]);
						break;
					}
				}
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(e);
			}
			return this.newVector_checked(numberArray);
		} else {
			final String keyword = (values.length > this.requirements.length) ? "many" : "few";
			throw new IllegalArgumentException(
					String.format("Semantic Error: The given vector '%s' has too %s entries (Expected: %d / Found: %d)", values.toString(), keyword, this.requirements.length, values.length));
		}
	}

	/**
	 * Builds a vector from the values as they are, only checking the length
	 *
	 * @param values
	 *            The values as numbers
	 * @return A vector
	 * @throws IllegalArgumentException
	 *             If the length is incorrect
	 */
	public NonFunctionalRequirementVector newRoundedVector(final Number... values) throws IllegalArgumentException {
		// Unlike newVector, the values keep their given classes and are not parsed. Only the
		// length is checked.
		if (values.length == this.requirements.length) {
			return this.newVector_checked(values);
		} else {
			final String keyword = (values.length > this.requirements.length) ? "many" : "few";
			throw new IllegalArgumentException(String
					.format("Semantic Error: The given vector '%s' has too %s entries (Expected: %d / Found: %d)", values.toString(), keyword, this.requirements.length, values.length));
		}
	}

	/**
	 *
	 * Creates a NFR Vector with given values.
	 *
	 * @param vals
	 * @return a NFR Vector
	 */
	private NonFunctionalRequirementVector newVector_checked(final Number... vals) {
		// The vector keeps this array itself, so later changes to a caller's array show up in the
		// vector.
		return new NonFunctionalRequirementVector(vals);
	}

	/**
	 * Builds and return a vector resulting of the vectors applied on a VectorFunction. If e.g. n vectors with each one k
	 * dimensions are given, the returned vector has k dimensions, with each value determined by a function, which works on
	 * each 0..k-th index on all n vectors.
	 *
	 * @param func
	 *            The function used to merge the vectors
	 * @param vecs
	 *            The vectors, which are merged through the VecFunction-func
	 * @return A vector built by func
	 */
	public NonFunctionalRequirementVector apply(final VectorFunction func, final NonFunctionalRequirementVector... vecs)
			throws IllegalArgumentException {
		// Rows are requirements and columns are vectors. For (1,2,3) and (4,5,6) the rows are
		// [1,4], [2,5], [3,6].
		final Number[][] vecMatrix = new Number[this.requirements.length][vecs.length];

		// transpose: one row per requirement, one column per vector
		for (int i = 0; i < vecs.length; i++) {
			final NonFunctionalRequirementVector vec = vecs[i];
			// A vector longer than the module throws ArrayIndexOutOfBoundsException. A shorter one
			// leaves nulls at the end of its column.
			for (int j = 0; j < vec.getLength(); j++) {
				vecMatrix[j][i] = vec.getValue(j);
			}
		}
		final Number[] temp = new Number[this.requirements.length];
		for (int i = 0; i < this.requirements.length; i++) {
			// func receives the requirement and every vector's value at that index, in the order
			// the vectors were given.
			temp[i] = func.apply(this.requirements[i], vecMatrix[i]);
		}
		return new NonFunctionalRequirementVector(temp);
	}

	/**
	 * Iterates over the types and creates a vector - where each element is the greatest element of the related type.
	 *
	 * @return A vector with the greatest values to each type
	 */
	public NonFunctionalRequirementVector newInfinityVector() {
		// Each entry is the type's MAX_VALUE, so a DOUBLE entry is Double.MAX_VALUE rather than
		// positive infinity.
		final Number[] infArray = new Number[this.requirements.length];
		for (int i = 0; i < infArray.length; i++) {
			switch (this.requirements[i].getType()) {
			case BYTE:
				infArray[i] = Byte.MAX_VALUE;
				break;
			case DOUBLE:
				infArray[i] = Double.MAX_VALUE;
				break;
			case FLOAT:
				infArray[i] = Float.MAX_VALUE;
				break;
			case INT:
				infArray[i] = Integer.MAX_VALUE;
				break;
			case LONG:
				infArray[i] = Long.MAX_VALUE;
				break;
			case SHORT:
				infArray[i] = Short.MAX_VALUE;
				break;
			}
		}
		return this.newVector_checked(infArray);
	}

	/**
	 * Creates a vector holding, for each requirement, the maximum of the related values of the given vectors (starting at
	 * 0).
	 *
	 * @param vecs
	 * @return
	 */
	public NonFunctionalRequirementVector createUpperBound(final NonFunctionalRequirementVector... vecs) {
		final VectorFunction func = new VectorFunction() {

			@SuppressWarnings("boxing")
			@Override
			public Number apply(final NonFunctionalRequirement def, final Number... numbers) {
				// This holds only for a type not listed below, in which case the last number is
				// returned.
				Function<Number, Number> maxFunc = n -> n;
				// A one-element array lets the lambdas read the running maximum while the loop
				// replaces it. The start value is Long 0, so the result is never below 0. For
				// example, values -3 and -1 give Long 0, and with no vectors every entry is Long
				// 0.
				final Number[] max = { new Long(0) };
				switch (def.getType()) {
				case BYTE:
					// A number equal to the current maximum replaces it. Only a smaller number
					// keeps the current one.
					maxFunc = n -> Byte.compare(n.byteValue(), max[0].byteValue()) < 0 ? max[0] : n;
					break;
				case DOUBLE:
					maxFunc = n -> Double.compare(n.doubleValue(), max[0].doubleValue()) < 0 ? max[0] : n;
					break;
				case FLOAT:
					maxFunc = n -> Float.compare(n.floatValue(), max[0].floatValue()) < 0 ? max[0] : n;
					break;
				case INT:
					maxFunc = n -> Integer.compare(n.intValue(), max[0].intValue()) < 0 ? max[0] : n;
					break;
				case LONG:
					maxFunc = n -> Long.compare(n.longValue(), max[0].longValue()) < 0 ? max[0] : n;
					break;
				case SHORT:
					maxFunc = n -> Short.compare(n.shortValue(), max[0].shortValue()) < 0 ? max[0] : n;
					break;
				}
				for (final Number number : numbers) {
					max[0] = maxFunc.apply(number);
				}
				return max[0];
			}
		};
		return this.apply(func, vecs);
	}

	/**
	 * <i>Aggregates two vectors (with consistent types) and returns the aggregated vector. Be ware! The vectors must be
	 * valid (as long as the vectors aggregates the same types)</i>
	 *
	 * @param pre
	 *            First vector
	 * @param post
	 *            Second vector
	 * @return Aggregated vector, or null if the lengths do not fit
	 */
	public NonFunctionalRequirementVector aggregate(final NonFunctionalRequirementVector pre, final NonFunctionalRequirementVector post) throws IllegalArgumentException {
		// An empty vector is neutral, and the other argument is returned as the same object. If
		// both are empty, post is returned.
		if (pre instanceof EmptyNonFunctionalRequirementVector) {
			return post;
		}
		if (post instanceof EmptyNonFunctionalRequirementVector) {
			return pre;
		}
		NonFunctionalRequirementVector ret = null;
		// Lengths that do not match each other or the module give null instead of an exception.
		if (pre.getLength() == post.getLength() && pre.getLength() == this.requirements.length) {
			final Number[] temp = new Number[this.requirements.length];
			for (int i = 0; i < this.requirements.length; i++) {
				// Each index is combined by its own requirement's function. For example, a plus
				// requirement turns 1 and 4 into 5, and a max requirement turns 3.0 and 6.0 into
				// 6.0.
				temp[i] = this.requirements[i].getFunc().aggregate(pre.getValue(i), post.getValue(i));
			}
			ret = new NonFunctionalRequirementVector(temp);
		}
		return ret;
	}

	@Override
	public Iterator<NonFunctionalRequirement> iterator() {
		// The iterator walks the module's own array, and remove() is refused, so iteration cannot
		// change the requirements.
		return new NFIterator(this.requirements);
	}

	private class NFIterator implements Iterator<NonFunctionalRequirement> {

		private NonFunctionalRequirement[] array;

		private int pos = 0;

		public NFIterator(final NonFunctionalRequirement[] anArray) {
			this.array = anArray;
		}

		@Override
		public boolean hasNext() {
			return this.pos < this.array.length;
		}

		@Override
		public NonFunctionalRequirement next() throws NoSuchElementException {
			if (this.hasNext()) {
				return this.array[this.pos++];
			}
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public void merge(final NFModule nfModule) {

	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final NonFunctionalRequirement nfr : this.requirements) {
			sb.append(nfr.toString());
			sb.append("\n");
		}
		return sb.toString();
	}
}
