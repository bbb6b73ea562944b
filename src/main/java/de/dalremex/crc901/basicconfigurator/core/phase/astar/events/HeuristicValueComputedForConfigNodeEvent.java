package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;

/**
 * Event thrown when the heuristic value of a configuration node has been computed
 */
public class HeuristicValueComputedForConfigNodeEvent extends PhaseEvent {
	private final ConfigurationNode configNode;

	/**
	 * No heuristic value is passed separately. The event carries only the node whose heuristic was
	 * computed.
	 */
	public HeuristicValueComputedForConfigNodeEvent(final AbstractConfigurationPhase phase,
			final ConfigurationNode configNode) {
		super(phase);
		this.configNode = configNode;
	}

	/**
	 * @return the configNode
	 */
	public ConfigurationNode getConfigNode() {
		return configNode;
	}
}
