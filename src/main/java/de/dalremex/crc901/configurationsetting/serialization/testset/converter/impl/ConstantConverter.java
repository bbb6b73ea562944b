/*
 * Reads and writes the constants segment, where each line has the form constant:type. For example,
 * "c1:Document" becomes a constant named c1 of the type that the composition domain's type module
 * returns for Document. serialize writes the same form, one line per constant, so its output can
 * be read back in.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import jaicore.logic.fol.structure.Type;
import jaicore.logic.fol.structure.ConstantParam;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.io.IOException;

public class ConstantConverter extends Converter<String,ConstantParam>{

	protected ConstantConverter() {
		super("constants");
	}

	@Override
	public ConstantParam convertStringToObject(final String line) throws IOException {
		// Splitting on the colon must give exactly two parts: both "c1" and "c1:A:B" fail with
		// IllegalArgumentException. Both parts are trimmed, so "c1 : A" is accepted.
		String[] literalSplit = line.trim().split(":");
		if(literalSplit.length != 2){
			throw new IllegalArgumentException("Cannot process constant type definition in the given format. Expecting format \"constant:type\"");
		}
		String constant = literalSplit[0].trim();
		String typename = literalSplit[1].trim();

		Type type = compDomain.getTypeModule().getType(typename);

		return new ConstantParam(constant, type);
	}

	@Override
	public void convertAndAddToRepo(final String serializedData) throws IOException {
		final ConstantParam constant = convertStringToObject(serializedData);
		compDomain.getTypeModule().setConstantType(constant.getName(), constant.getType());
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		for(ConstantParam constant : pSerializationWrapper.getCompositionDomain().getTypeModule().getConstants()){
			sb.append(constant.getName()+":"+constant.getType().getName()+"\n");
		}
		
		return sb.toString();
	}

}
