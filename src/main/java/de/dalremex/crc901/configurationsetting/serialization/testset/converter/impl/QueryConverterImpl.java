/*
 * Handles the queries segment: each line is parsed into an operation against the composition
 * domain and added to the challenge list. serialize writes the list's stored comments first, then
 * one operation per line.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.util.OperationConverterUtil;

import java.io.IOException;

public class QueryConverterImpl extends Converter<String,Operation>{
	
	public QueryConverterImpl() {
		super("queries");
	}

	@Override
	public Operation convertStringToObject(final String line) throws IOException {
		return OperationConverterUtil.convertStringToOperation(line,compDomain);
	}

	@Override
	public void convertAndAddToRepo(final String serializedData) throws IOException {
		challenge.add(convertStringToObject(serializedData));
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		// The comments are written as stored, with no line break added, ahead of the operations.
		sb.append(pSerializationWrapper.getChallengeSet().getComments());
		for (Operation query: pSerializationWrapper.getChallengeSet()){
			sb.append(OperationConverterUtil.convertOperationToString(query)+"\n");
		}
		
		return sb.toString();
	}

}
