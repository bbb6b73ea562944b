package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarStatisticsData;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;

/**
 * Wraps the event where a phase has found a solution.
 * 
 * @param <T>
 *            type of the solution node
 */
public class NewSolutionEvent<T> extends PhaseEvent {

	/**
	 * solution found
	 */
	private final Configuration<Operation> solution;

	/**
	 * Node that represents the recent solution.
	 */
	private final T node;

	/**
	 * Acceptance level of the recent solution.
	 */
	private final AcceptanceLevel acceptanceLevel;
	
	/**
	 * Statistical data of the exploration phase when the solution was found.
	 */
	private final AStarStatisticsData statisticsData;

	/**
	 * Constructor assigns the current node and acceptance level to the event.
	 * 
	 * @param phase
	 *            phase which detected solution node
	 * @param node
	 *            the detected solution
	 * @param acceptanceLevel
	 *            acceptance level assigned to the solution node
	 * @param pSolution
	 *            the solution found
	 * @param pStatisticsData
	 *            statistical data of the exploration phase
	 */
	public NewSolutionEvent(final AbstractConfigurationPhase phase, final T node, final AcceptanceLevel acceptanceLevel, final Configuration<Operation> pSolution,
			final AStarStatisticsData pStatisticsData) {
		// The phase is stored by PhaseEvent, so listeners reach it through getPhase().
		super(phase);
		// Arguments are stored as given, without null checks, so any getter may return null if the
		// emitting phase passed null.
		this.solution = pSolution;
		this.node = node;
		this.acceptanceLevel = acceptanceLevel;
		// The statistics object is held by reference and is not copied. If the phase keeps
		// changing it, listeners see the later values.
		this.statisticsData = pStatisticsData;
	}

	/**
	 * Getter of field node.
	 * 
	 * @return the field node.
	 */
	public T getNode() {
		return this.node;
	}

	/**
	 * Getter of field acceptanceLevel.
	 * 
	 * @return the field acceptanceLevel.
	 */
	public AcceptanceLevel getAcceptanceLevel() {
		return this.acceptanceLevel;
	}

	/**
	 * Getter of field solution.
	 * 
	 * @return the field solution.
	 */
	public Configuration<Operation> getSolution() {
		return this.solution;
	}

	/**
	 * Getter of field statisticsData.
	 * 
	 * @return the field statisticsData.
	 */
	public AStarStatisticsData getStatisticsData() {
		return this.statisticsData;
	}
}
