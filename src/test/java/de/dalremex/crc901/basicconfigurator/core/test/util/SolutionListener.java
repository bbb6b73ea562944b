/*
 * Collects events posted through Guava's Subscribe mechanism, as ConfiguratorTester does by
 * registering it with the configurator manager. Each NewSolutionEvent appends a solution and its
 * statistics and may fix the time to the first or second solution, measured from timeOfInvocation.
 * A TerminationStatsEvent stores the final statistics and releases the permits that
 * awaitTermination waits on.
 */
package de.dalremex.crc901.basicconfigurator.core.test.util;

import com.google.common.eventbus.Subscribe;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.TerminationStatsEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarStatisticsData;
import de.dalremex.crc901.basicconfigurator.core.phase.events.NewSolutionEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SolutionListener {
	private final String testname;
	private final long timeOfInvocation;
	/**
	 * Stays -1 until a solution arrives, so "none" is distinct from a zero-millisecond result.
	 */
	private long timeToFirstSolution = -1;
	private long timeToSecondSolution = -1;
	private List<Configuration<Operation>> results = new ArrayList<>();
	private List<AStarStatisticsData> statistics = new ArrayList<>();
	private AStarStatisticsData terminationStats;
	private Semaphore terminationSemaphore = new Semaphore(0);

	public SolutionListener(final String testname, final long timeOfInvocation) {
		this.testname = testname;
		this.timeOfInvocation = timeOfInvocation;
	}

	@Subscribe
	public void receiveResult(final NewSolutionEvent<?> solutionEvent) {
		final Configuration<Operation> solution = solutionEvent.getSolution();
		// Size is checked before the add: the first event sets the first time, the second event
		// sets the second time. With invocation at 1000 and solutions at 1250 and 1400, the times
		// are 250 and 400.
		if (results.isEmpty()) {
			timeToFirstSolution = System.currentTimeMillis() - timeOfInvocation;
		}
		if (results.size() == 1) {
			timeToSecondSolution = System.currentTimeMillis() - timeOfInvocation;
		}
		this.results.add(solution);
		// Index i of statistics belongs to index i of results.
		this.statistics.add(solutionEvent.getStatisticsData());
	}

	@Subscribe
	public void receiveTerminationStats(final TerminationStatsEvent statsEvent) {
		this.terminationStats = statsEvent.getStats();
		// Many permits, so repeated awaitTermination calls succeed without using up each other's
		// signal.
		this.terminationSemaphore.release(1000);
	}

	public String getTestname() {
		return testname;
	}

	/**
	 * Returns the live list, which later events keep appending to.
	 */
	public List<Configuration<Operation>> getResults() {
		return results;
	}

	public List<AStarStatisticsData> getStatistics() {
		return this.statistics;
	}

	public long getTimeToFirstSolution() {
		return timeToFirstSolution;
	}

	public long getTimeToSecondSolution() {
		return timeToSecondSolution;
	}

	public long getTimeOfInvocation() {
		return timeOfInvocation;
	}

	public AStarStatisticsData getTerminationStats() {
		return terminationStats;
	}

	public boolean awaitTermination(final long timeout, final TimeUnit timeUnit) throws InterruptedException {
		// Takes one permit; false if no termination event arrives within the timeout.
		return this.terminationSemaphore.tryAcquire(timeout, timeUnit);
	}
}
