package de.dalremex.crc901.configurationsetting.serialization;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a setting in one format, named by its format identifier.
 */
public abstract class AbstractSettingIOSerializer {

	private final String formatIdentifier;

	protected AbstractSettingIOSerializer(final String formatIdentifier) {
		this.formatIdentifier = formatIdentifier;
	}

	public String getFormatIdentifier() {
		return this.formatIdentifier;
	}

	public abstract void serialize(SerializationWrapper data, Writer... writers) throws IOException;
}
