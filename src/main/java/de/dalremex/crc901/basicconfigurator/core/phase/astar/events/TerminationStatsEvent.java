/*
 * Carries the AStarStatisticsData gathered for a phase, together with the phase kept by
 * PhaseEvent.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarStatisticsData;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;

public class TerminationStatsEvent extends PhaseEvent {

	/**
	 * The reference is final, but the statistics object it points to is shared, not copied.
	 */
	private final AStarStatisticsData stats;

	public TerminationStatsEvent(final AbstractConfigurationPhase phase,final AStarStatisticsData stats) {
		super(phase);
		this.stats = stats;
	}

	/**
	 * @return the stats
	 */
	public AStarStatisticsData getStats() {
		return stats;
	}
}
