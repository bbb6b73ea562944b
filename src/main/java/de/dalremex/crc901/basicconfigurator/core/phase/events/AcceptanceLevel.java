package de.dalremex.crc901.basicconfigurator.core.phase.events;

import java.awt.Color;

/**
 * This class categorizes the acceptance levels of solutions.
 */
public enum AcceptanceLevel {

	/**
	 * Acceptance levels
	 */
	Superior(Color.green), Inferior(Color.orange), NotFullfilling(Color.red), Unknown(Color.white);

	/**
	 * Color attribute
	 */
	private final Color color;

	/**
	 * Constructor assigns color to enum.
	 * 
	 * @param color
	 *            color of enum.
	 */
	private AcceptanceLevel(final Color color) {
		this.color = color;
	}

	/**
	 * Getter of field color.
	 * 
	 * @return the field color.
	 */
	public Color getColor() {
		// The color is fixed per constant, so every solution with the same level is shown in the
		// same color.
		return this.color;
	}
}
