package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;

/**
 * Event thrown when a phase is entered.
 */
public class EnterPhaseEvent {

	/**
	 * This event does not extend PhaseEvent, so it holds the phase itself.
	 */
	private AbstractConfigurationPhase phase;

	public EnterPhaseEvent(final AbstractConfigurationPhase phase) {
		this.phase = phase;
	}

	/**
	 * @return the phase
	 */
	public AbstractConfigurationPhase getPhase() {
		return phase;
	}
}
