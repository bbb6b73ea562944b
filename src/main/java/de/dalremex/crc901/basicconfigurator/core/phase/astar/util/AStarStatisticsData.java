/*
 * An immutable snapshot of search counters: the constructor stores the six values passed in and
 * stamps the creation time, and the getters only read them back.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.util;

public class AStarStatisticsData {

	private final long creationTime;

	private final int numberOfPrunedNodes;

	private final int numberOfClosedNodes;

	private final int sizeOfOpenQueue;

	private final long timeSinceLastSolution;

	private final int numberOfDerivedSolutions;

	private final boolean searchSpaceExhausted;

	public AStarStatisticsData(int pNumberOfPrunedNodes, int pNumberOfClosedNodes, int pSizeOfOpenQueue, long pTimeSinceLAstSolution,
			int pNumberOfDerivedSolutions, boolean pSearchSpaceExhausted) {
		// Milliseconds since the epoch at construction, so two snapshots can be ordered or aged by
		// subtracting their creation times.
		this.creationTime = System.currentTimeMillis();
		this.numberOfPrunedNodes = pNumberOfPrunedNodes;
		this.numberOfClosedNodes = pNumberOfClosedNodes;
		this.sizeOfOpenQueue = pSizeOfOpenQueue;
		this.timeSinceLastSolution = pTimeSinceLAstSolution;
		this.numberOfDerivedSolutions = pNumberOfDerivedSolutions;
		this.searchSpaceExhausted = pSearchSpaceExhausted;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public int getNumberOfPrunedNodes() {
		return numberOfPrunedNodes;
	}

	public int getNumberOfClosedNodes() {
		return numberOfClosedNodes;
	}

	public int getSizeOfOpenQueue() {
		return sizeOfOpenQueue;
	}

	public long getTimeSinceLastSolution() {
		return timeSinceLastSolution;
	}

	/**
	 * Returns the value passed to the constructor as pNumberOfDerivedSolutions.
	 */
	public int getNumberOfDerivableSolutions() {
		return numberOfDerivedSolutions;
	}

	public boolean isSearchSpaceExhausted() {
		return searchSpaceExhausted;
	}

}
