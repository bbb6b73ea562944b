package de.dalremex.crc901.configurationsetting.serialization;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads a setting in one format, named by its format identifier.
 */
public abstract class AbstractSettingIOParser {

	private final String formatIdentifier;

	protected AbstractSettingIOParser(final String formatIdentifier) {
		this.formatIdentifier = formatIdentifier;
	}

	public String getFormatIdentifier() {
		return this.formatIdentifier;
	}

	public abstract SerializationWrapper parse(Reader... readers) throws IOException;
}
