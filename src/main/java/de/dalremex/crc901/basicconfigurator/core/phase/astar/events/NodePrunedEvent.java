/*
 * Reports that a search node of type T was pruned in the given phase, keeping the node for
 * getConfigNode.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;

public class NodePrunedEvent<T> extends PhaseEvent{

	private final T configNode;

	public NodePrunedEvent(final AbstractConfigurationPhase phase, final T configNode) {
		super(phase);
		this.configNode = configNode;
	}

	/**
	 * @return the configNode
	 */
	public T getConfigNode() {
		return configNode;
	}

}
