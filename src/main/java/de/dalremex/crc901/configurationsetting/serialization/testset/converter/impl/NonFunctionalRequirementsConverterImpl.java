/*
 * Collects the nonfunctionalrequirements segment into a requirement module. beforeRead starts an
 * empty list, and each line is parsed through the symbol-to-function table and appended to it.
 * afterRead then turns the list into an NFModule on the composition domain. The same table is used
 * when serializing, so the symbols in a file match each function class's toString.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.AggregationFunction;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirement;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.util.NonFunctionalRequirementsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NonFunctionalRequirementsConverterImpl extends Converter<String,NonFunctionalRequirement>{


	/**
	 * Maps each textual symbol, such as "max" or "+", to its aggregation function. The instance
	 * initializer below fills it, so every converter instance has its own table before the
	 * constructor body runs.
	 */
	private final HashMap<String, AggregationFunction> availableFunctions = new HashMap<String, AggregationFunction>();
	{
		this.availableFunctions.put("max", new Max());
		this.availableFunctions.put("+", new Add());
		this.availableFunctions.put("min", new Min());
		this.availableFunctions.put("avg", new Avg());
		this.availableFunctions.put("*", new Prod());
	}

	private List<NonFunctionalRequirement> tempList;

	public NonFunctionalRequirementsConverterImpl(){
		super("nonfunctionalrequirements");
	}

	@Override
	public void beforeRead(){
		// A fresh list for each segment. convertAndAddToRepo must not run before this, since
		// tempList starts as null and add would throw a NullPointerException.
		tempList = new LinkedList<>();
	}

	@Override
	public void afterRead(){
		// Requirements enter the module in the order their lines were read. tempList is set back
		// to null afterwards, so later lines need a new beforeRead.
		getCompositionDomain().setNFModule(new NFModule(tempList.toArray(new NonFunctionalRequirement[0])));
		tempList = null;
	}

	@Override
	public NonFunctionalRequirement convertStringToObject(final String serializedData) throws IOException {
		// The parser passes one line at a time with its line break already removed, so the split
		// gives a single piece and that piece's result is returned.
		String[] lineSplit = serializedData.split("[\\r\\n]+");
		NonFunctionalRequirement[] nfr = new NonFunctionalRequirement[lineSplit.length];
		for(int i = 0; i < lineSplit.length; i++){
			nfr[i] = NonFunctionalRequirementsUtil.convertStringToNonFuncRequirementDefinition(lineSplit[i],this.availableFunctions);
		}
		return nfr[0];

	}

	@Override
	public void convertAndAddToRepo(final String serializedData) throws IOException {
		tempList.add(convertStringToObject(serializedData));
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();

		for(NonFunctionalRequirement nfr : pSerializationWrapper.getCompositionDomain().getNFModule()){
			sb.append(NonFunctionalRequirementsUtil.convertNonFuncRequirementToString(nfr,this.availableFunctions));
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Adds the two values as floats; for example, 2 and 3 give 5.0.
	 */
	public static class Add implements AggregationFunction{
		@Override
		public Float aggregate(final Number pre, final Number post) {
			return pre.floatValue() + post.floatValue();
		}

		/**
		 * Any two instances of the same function class are equal, since the class holds no state.
		 */
		@Override
		public boolean equals(final Object other){
			if(super.equals(other)) return true;

			return other instanceof Add;
		}
		@Override
		public String toString() {
			return "+";
		}
	}

	public static class Max implements AggregationFunction{
		@Override
		public Float aggregate(final Number pre, final Number post) {
			return Math.max(pre.floatValue(), post.floatValue());
		}

		@Override
		public boolean equals(final Object other){
			if(super.equals(other)) return true;

			return other instanceof Max;
		}
		@Override
		public String toString() {
			return "max";
		}
	}

	public static class Min implements AggregationFunction{
		@Override
		public Float aggregate(final Number pre, final Number post) {
			return Math.min(pre.floatValue(), post.floatValue());
		}

		@Override
		public boolean equals(final Object other){
			if(super.equals(other)) return true;

			return other instanceof Min;
		}
		@Override
		public String toString() {
			return "min";
		}
	}

	public static class Avg implements AggregationFunction{
		@Override
		public Float aggregate(final Number pre, final Number post) {
			// The mean of just the two given values; for example, 2 and 3 give 2.5.
			return (pre.floatValue() + post.floatValue()) / 2f;
		}

		@Override
		public boolean equals(final Object other){
			if(super.equals(other)) return true;

			return other instanceof Avg;
		}

		@Override
		public String toString() {
			return "avg";
		}
	}

	public static class Prod implements AggregationFunction{
		@Override
		public Float aggregate(final Number pre, final Number post) {
			return pre.floatValue() * post.floatValue();
		}

		@Override
		public boolean equals(final Object other){
			if(super.equals(other)) return true;

			return other instanceof Prod;
		}

		@Override
		public String toString() {
			return "*";
		}
	}

}
