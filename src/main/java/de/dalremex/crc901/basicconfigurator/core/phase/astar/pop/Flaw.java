package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

/**
 * An open item of a partial plan: something that the action owning it needs and that no other action
 * supplies yet.
 */
public abstract class Flaw {

	protected final PoPAction action;

	protected Flaw(final PoPAction action) {
		this.action = action;
	}

	public PoPAction getAction() {
		return this.action;
	}
}
