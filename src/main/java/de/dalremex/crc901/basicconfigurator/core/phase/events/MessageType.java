package de.dalremex.crc901.basicconfigurator.core.phase.events;

import java.awt.Color;

/**
 * Types of a new message in the MessageEvent.
 */
public enum MessageType {

	/**
	 * Backward search phase started.
	 */
	NewPhaseBackward("Started backward search phase.", Color.black),
	/**
	 * Partial order planning phase started.
	 */
	NewPhasePop("Started partial order planning phase", Color.black),
	/**
	 * User has canceled the configuration.
	 */
	RequestCanceled("Request has been canceled by user", Color.black),
	/**
	 * The queue ran out of phases.
	 */
	NoPhasesInQueue("No more phases in Queue, so the configuration terminated without any result.", Color.black),
	/**
	 * Configuration has started.
	 */
	ConfigurationStart("Configuration of the received request started.", Color.black),
	/**
	 * Configuration has finished.
	 */
	ConfigurationEnd("Configuration of the received request ended.", Color.black),
	/**
	 * Timeout occured for the current request.
	 */
	RequestTimeout("Timeout occured for the current request.", Color.black),
	/**
	 * Configurator has paused itself.
	 */
	ConfigurationPause("Configurator has paused itself.", Color.black);

	/**
	 * Current string message attribute.
	 */
	private final String message;

	/**
	 * Color attribute.
	 */
	private Color color;

	/**
	 * Constructor assigns the message and color.
	 * 
	 * @param message
	 *            message
	 * @param color
	 *            color of the message
	 */
	private MessageType(final String message, final Color color) {
		this.message = message;
		// Every constant passes Color.black, so the color does not currently distinguish one
		// message type from another.
		this.color = color;
	}

	/**
	 * Getter of field message.
	 * 
	 * @return the field message.
	 */
	public String getMessage() {
		// The text is fixed per constant. NoPhasesInQueue's text states that the configuration
		// ended without a result, so it should only be sent in that case.
		return this.message;
	}

	/**
	 * Getter of field color.
	 * 
	 * @return the field color.
	 */
	public Color getColor() {
		// Enum constants are shared, so any change to color would be seen by every user of that
		// constant.
		return this.color;
	}
}
