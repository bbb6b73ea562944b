/*
 * Holds one derived solution: the sequential composition produced, the configuration node it came
 * from and its acceptance level. The constructor sets all three final fields and the getters
 * return them unchanged. Unlike the other events here, it does not extend PhaseEvent, so it
 * carries no phase.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.events;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.basicconfigurator.core.phase.events.AcceptanceLevel;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;

public class SolutionDerivedFromConfigurationEvent {
	private final SequentialComposition configResult;
	private final ConfigurationNode derivedFrom;
	private final AcceptanceLevel acceptanceLevel;

	/**
	 * No argument is checked, so a null passed in is stored and later returned as is.
	 */
	public SolutionDerivedFromConfigurationEvent(final SequentialComposition configResult, final ConfigurationNode derivedFrom,
			final AcceptanceLevel acceptanceLevel) {
		this.configResult = configResult;
		this.derivedFrom = derivedFrom;
		this.acceptanceLevel = acceptanceLevel;
	}

	/**
	 * @return the configResult
	 */
	public SequentialComposition getConfigResult() {
		return configResult;
	}

	/**
	 * @return the derivedFrom
	 */
	public ConfigurationNode getDerivedFrom() {
		return derivedFrom;
	}

	/**
	 * @return the acceptanceLevel
	 */
	public AcceptanceLevel getAcceptanceLevel() {
		return acceptanceLevel;
	}
}
