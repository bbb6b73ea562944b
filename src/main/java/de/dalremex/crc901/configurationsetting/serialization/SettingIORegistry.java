/*
 * Holds one shared registry, built once when the class loads, that maps each format identifier to
 * its parser and to its serializer. Only the testset format is registered, and lookups of any
 * other identifier throw IllegalArgumentException.
 */
package de.dalremex.crc901.configurationsetting.serialization;

import de.dalremex.crc901.configurationsetting.serialization.testset.TestsetParser;
import de.dalremex.crc901.configurationsetting.serialization.testset.TestsetSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the parser and the serializer of each known format by its identifier.
 */
public final class SettingIORegistry {

	private static final SettingIORegistry INSTANCE = new SettingIORegistry();

	private final Map<String, AbstractSettingIOParser> parsers = new HashMap<>();
	private final Map<String, AbstractSettingIOSerializer> serializers = new HashMap<>();

	private SettingIORegistry() {
		final AbstractSettingIOParser testsetParser = new TestsetParser();
		final AbstractSettingIOSerializer testsetSerializer = new TestsetSerializer();
		// Each is keyed by its own identifier, so one string reaches both the parser and the
		// serializer of a format.
		this.parsers.put(testsetParser.getFormatIdentifier(), testsetParser);
		this.serializers.put(testsetSerializer.getFormatIdentifier(), testsetSerializer);
	}

	public static SettingIORegistry getInstance() {
		return INSTANCE;
	}

	public AbstractSettingIOParser getParser(final String formatIdentifier) {
		return get(this.parsers, formatIdentifier);
	}

	public AbstractSettingIOSerializer getSerializer(final String formatIdentifier) {
		return get(this.serializers, formatIdentifier);
	}

	private static <T> T get(final Map<String, T> map, final String formatIdentifier) {
		final T t = map.get(formatIdentifier);
		// An unknown identifier and a null one both end here, since HashMap returns null for
		// either.
		if (t == null) {
			throw new IllegalArgumentException("No parser or serializer for the format " + formatIdentifier);
		}
		return t;
	}
}
