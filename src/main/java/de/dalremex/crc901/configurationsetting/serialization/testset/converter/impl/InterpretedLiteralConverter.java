/*
 * Handles the interpretedliterals segment: every line is a literal name stored unchanged in the
 * composition domain's interpreted literal names, and serialize writes those names back one per
 * line.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.io.IOException;

public class InterpretedLiteralConverter extends Converter<String,String> {

	protected InterpretedLiteralConverter() {
		super("interpretedliterals");
	}

	@Override
	public String convertStringToObject(final String serializedData) throws IOException {		
		return serializedData;// no real converter needed
	}

	@Override
	public void convertAndAddToRepo(final String serializedData) throws IOException {
		// The line is not trimmed, so any spaces around it in the input become part of the name.
		compDomain.getInterpretedLiteralNames().add(convertStringToObject(serializedData));
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		for(String interpretedLiteralName : pSerializationWrapper.getCompositionDomain().getInterpretedLiteralNames()){
			sb.append(interpretedLiteralName+"\n");
		}
		
		return sb.toString();
	}

}
