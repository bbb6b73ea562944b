package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;

/**
 * Base class of events that are caused by a configuration phase.
 */

public abstract class PhaseEvent {

	/**
	 * Phase attribute assigned by the constructor.
	 */
	private final AbstractConfigurationPhase phase;

	/**
	 * Constructor assigning a phase to the event.
	 * 
	 * @param phase
	 *            the phase which caused the event.
	 */
	public PhaseEvent(final AbstractConfigurationPhase phase) {
		// Every subclass stores its phase through this constructor. It is not checked for null.
		this.phase = phase;
	}

	/**
	 * Getter of field phase.
	 * 
	 * @return the field phase.
	 */
	public AbstractConfigurationPhase getPhase() {
		return this.phase;
	}
}
