package de.dalremex.crc901.configurationframework;

/**
 * Tag of the things that can be requested and configured, such as operations and compositions.
 */
public interface Component {
}
