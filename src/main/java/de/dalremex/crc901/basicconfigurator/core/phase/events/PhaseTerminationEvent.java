package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;

/**
 * This class represents the termination of a phase.
 */

public class PhaseTerminationEvent extends PhaseEvent {

	/**
	 * Constructor assigning phase to the event.
	 * 
	 * @param phase
	 *            phase which should be terminated
	 */
	public PhaseTerminationEvent(final AbstractConfigurationPhase phase) {
		// Carries nothing beyond the phase, so listeners tell it apart by its type alone.
		super(phase);
	}

}
