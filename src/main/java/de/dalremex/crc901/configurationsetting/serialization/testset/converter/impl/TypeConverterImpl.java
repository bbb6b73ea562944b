/*
 * Parses type declarations from text into the composition domain's type module, and writes the
 * module's types back out as text. A line is either a bare name or a name and a supertype list
 * split by ";", with supertypes joined by "&". Each name is resolved through getType on the type
 * module of the inherited compDomain field, and the supertypes are attached to the named type
 * there. Serializing writes one line per type from Type.serialize.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import jaicore.logic.fol.structure.Type;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Converts serialized data types to objects of type dataType and vice versa.
 *
 */
public class TypeConverterImpl extends Converter<String, Type> {

	private static final String GODFATHER_DATATYPE = "Thing";

	protected TypeConverterImpl() {
		super("types");
	}

	@Override
	public Type convertStringToObject(String line) throws IOException {
		// Example: "Car;Vehicle&Asset" splits into "Car" and "Vehicle&Asset". "A;B;C" gives three
		// parts and is rejected. A line of only ";" splits into no parts and is also rejected.
		String[] lineSplit = line.split(";");
		if (lineSplit.length < 1 || lineSplit.length > 2) {
			throw new IOException(
					"Passed line has not the right formatting to be converted into a data type: " + line);
		}
		String name = lineSplit[0].trim();
		Set<Type> parentTypeCollection = new HashSet<>();
		if (lineSplit.length > 1) {
			String parentTypes = lineSplit[1].trim();
			String[] parentTypeNames = parentTypes.split("&");
			for (String parentName : parentTypeNames) {
				parentTypeCollection.add(compDomain.getTypeModule().getType(parentName.trim()));
			}
		} else {
			// With no parent section, the type gets the root type "Thing" as its only supertype.
			parentTypeCollection.add(compDomain.getTypeModule().getType(GODFATHER_DATATYPE));
		}
		compDomain.getTypeModule().getType(name).addSuperType(parentTypeCollection);
		// The type is fetched again by name, so the caller gets the module's instance that now
		// carries the supertypes.
		return compDomain.getTypeModule().getType(name);
	}

	@Override
	public void convertAndAddToRepo(String serializedData) throws IOException {
		// The conversion already updates the type module, so the returned type is not needed here.
		convertStringToObject(serializedData);
	}

	@Override
	public String serialize(SerializationWrapper serializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Type type : serializationWrapper.getCompositionDomain().getTypeModule().getAllTypes()) {
			sb.append(type.serialize() + "\n");
		}
		return sb.toString();
	}


}
