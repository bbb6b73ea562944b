package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

/**
 * Applies a function f based on a {@link NonFunctionalRequirementVector}, so it operates "along" the vectors.
 *
 */
@FunctionalInterface
public interface VectorFunction {
	/**
	 * values holds this position from every input vector, in input order.
	 */
	public Number apply(NonFunctionalRequirement requirement, Number... values);
}
