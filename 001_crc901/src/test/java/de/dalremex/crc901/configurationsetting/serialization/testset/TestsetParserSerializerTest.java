package de.dalremex.crc901.configurationsetting.serialization.testset;

import de.dalremex.crc901.configurationsetting.serialization.AbstractSettingIOParser;
import de.dalremex.crc901.configurationsetting.serialization.AbstractSettingIOSerializer;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class TestsetParserSerializerTest {

	/**
	 * Round trip: parses the driver file with the registered "testset" parser and writes it to
	 * testrsc/test.testset. There are no assertions, so it passes unless an unchecked exception
	 * escapes.
	 */
	@Test
	public void test() {
		try {
			BufferedReader br = new BufferedReader(new FileReader("testrsc/testset/testdriver.testset"));
			AbstractSettingIOParser parser = SettingIORegistry.getInstance().getParser("testset");
			SerializationWrapper parsedData = parser.parse(br);
			FileWriter fileWriter = new FileWriter("testrsc/test.testset");
			AbstractSettingIOSerializer serializer = SettingIORegistry.getInstance().getSerializer("testset");
			serializer.serialize(parsedData, fileWriter);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
