/*
 * Handles the services segment: each line is parsed into an operation using the composition domain
 * and added to the operation repository. serialize writes every repository operation on its own
 * line in the same text form.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.util.OperationConverterUtil;

import java.io.IOException;

public class ServiceConverterImpl extends Converter<String,Operation>{

	protected ServiceConverterImpl() {
		super("services");
	}

	@Override
	public Operation convertStringToObject(final String input) throws IOException {
		return OperationConverterUtil.convertStringToOperation(input,compDomain);
	}


	@Override
	public void convertAndAddToRepo(final String serializedData) throws IOException {
		// Uses the same operation parser as the queries segment; only the target collection
		// differs.
		opRepo.add(convertStringToObject(serializedData));
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		for(Operation service : pSerializationWrapper.getOperationRepository()){
			sb.append(OperationConverterUtil.convertOperationToString(service)+"\n");
		}
		
		return sb.toString();
	}

}
