package de.dalremex.crc901.configurationsetting.serialization.testset;

import de.dalremex.crc901.configurationsetting.serialization.AbstractSettingIOParser;
import de.dalremex.crc901.configurationsetting.serialization.AbstractSettingIOSerializer;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class TestsetParserSerializerTest {

	/**
	 * Round trip: parses the driver file with the registered "testset" parser and writes it to
	 * testrsc/test.testset. There are no assertions, so it passes unless an exception escapes.
	 */
	@Test
	public void test() throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader("testrsc/testset/testdriver.testset"));
				FileWriter fileWriter = new FileWriter("testrsc/test.testset")) {
			AbstractSettingIOParser parser = SettingIORegistry.getInstance().getParser("testset");
			SerializationWrapper parsedData = parser.parse(br);
			AbstractSettingIOSerializer serializer = SettingIORegistry.getInstance().getSerializer("testset");
			serializer.serialize(parsedData, fileWriter);
		}
	}

}
