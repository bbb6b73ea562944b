package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import java.util.Arrays;
import java.util.List;

/**
 * Serves a fresh converter for each segment of a testset file.
 */
public final class TestsetConverterFactory {

	private static final TestsetConverterFactory INSTANCE = new TestsetConverterFactory();

	private TestsetConverterFactory() {
	}

	public static TestsetConverterFactory getInstance() {
		return INSTANCE;
	}

	public Converter<String, ?> getDummyConverter() {
		return new DummyConverterImpl();
	}

	/**
	 * @return a new converter for the segment of that (lower case) name; the dummy converter, which
	 *         ignores the segment's lines, for an unknown name
	 */
	public Converter<String, ?> getConverterByString(final String segmentName) {
		switch (segmentName) {
		case "types":
			return new TypeConverterImpl();
		case "constants":
			return new ConstantConverter();
		case "interpretedliterals":
			return new InterpretedLiteralConverter();
		case "nonfunctionalrequirements":
			return new NonFunctionalRequirementsConverterImpl();
		case "rules":
			return new RulesConverterImpl();
		case "services":
			return new ServiceConverterImpl();
		case "queries":
			return new QueryConverterImpl();
		case "methods":
			return new MethodConverterImpl();
		default:
			return getDummyConverter();
		}
	}

	/**
	 * @return the converters that write a setting, in an order that parses back: types before the
	 *         segments that name them, interpreted literals before rules, services and queries, the
	 *         requirements (which the parser installs when the next segment starts) before services and
	 *         queries. Methods are read only.
	 */
	public List<Converter<String, ?>> getListOfConverters() {
		return Arrays.asList(new TypeConverterImpl(), new ConstantConverter(), new InterpretedLiteralConverter(), new NonFunctionalRequirementsConverterImpl(), new RulesConverterImpl(),
				new ServiceConverterImpl(), new QueryConverterImpl());
	}
}
