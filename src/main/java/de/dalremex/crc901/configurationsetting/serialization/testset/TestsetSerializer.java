/*
 * Writes a SerializationWrapper as "testset" text: for each converter the factory lists, it writes
 * a bracketed header with the converter's name, then that converter's serialized output, and
 * flushes at the end.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset;

import de.dalremex.crc901.configurationsetting.serialization.AbstractSettingIOSerializer;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl.Converter;
import de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl.TestsetConverterFactory;

import java.io.IOException;
import java.io.Writer;

public class TestsetSerializer extends AbstractSettingIOSerializer {

	private static final String FORMAT_IDENTIFIER = "testset";

	public TestsetSerializer() {
		super(FORMAT_IDENTIFIER);
	}

	@Override
	public void serialize(SerializationWrapper pSerializationWrapper, Writer... writerHandles) throws IOException {
		TestsetConverterFactory factory = TestsetConverterFactory.getInstance();
		// Only the first writer is used; an empty array throws ArrayIndexOutOfBoundsException.
		Writer writer = writerHandles[0];
		for (Converter<String, ?> converter : factory.getListOfConverters()) {
			// A converter named "dummy" yields "\n[dummy]\n".
			writer.write(String.format("\n[%s]\n", converter.getName()));
			writer.write(converter.serialize(pSerializationWrapper));
		}
		writer.flush();
	}

}
