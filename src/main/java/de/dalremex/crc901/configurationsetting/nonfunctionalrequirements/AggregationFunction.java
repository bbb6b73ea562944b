package de.dalremex.crc901.configurationsetting.nonfunctionalrequirements;

/**
 * A function f : S x S -> S which combines two values of a non-functional requirement into one value.
 * 
 */
@FunctionalInterface
public interface AggregationFunction {

	/**
	 * In NFModule.aggregate, x comes from the stored vector and y from the calculated one.
	 */
	Number aggregate(Number x, Number y);
}
