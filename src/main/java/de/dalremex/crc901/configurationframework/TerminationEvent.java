package de.dalremex.crc901.configurationframework;

/**
 * Fired once when a configuration task or a discovery has ended.
 */
@FunctionalInterface
public interface TerminationEvent {

	void processEvent();
}
