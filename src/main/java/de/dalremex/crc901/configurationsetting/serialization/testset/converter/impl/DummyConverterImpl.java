/*
 * A converter named "dummy" that does no work: converting a line and serializing both return null,
 * and convertAndAddToRepo ignores its input.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.io.IOException;

public class DummyConverterImpl extends Converter<String, String> {

	/**
	 * Protected, so only this package or subclasses can construct it.
	 */
	protected DummyConverterImpl() {
		super("dummy");
	}

	@Override
	public String convertStringToObject(String line) {
		return null;
	}

	@Override
	public void convertAndAddToRepo(String serializedData) throws IOException {

	}

	@Override
	public String serialize(SerializationWrapper pSerializationWrapper) throws IOException {
		return null;
	}

}
