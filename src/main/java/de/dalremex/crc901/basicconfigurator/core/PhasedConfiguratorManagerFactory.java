/*
 * Builds PhasedConfiguratorManager instances through one shared factory object, each with a queue
 * that holds a single phase factory picked by the entry method called. Each entry method creates
 * its phase factory, puts it in a new LinkedList and hands it to either the standard or the tiny
 * pool settings. quitOnFirstResult becomes the state a task enters after a phase finds a solution:
 * TERMINATED stops the task, RUNNING lets it keep searching. A null composition domain is replaced
 * by a new one, so managers built here always have a domain.
 */
package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfigurationTask.ExecutionState;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.BackwardConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.pop.PartialOrderPlanningPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalBackwardPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.PatternConfigurationPhaseFactory;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class PhasedConfiguratorManagerFactory {
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static PhasedConfiguratorManagerFactory instance = new PhasedConfiguratorManagerFactory();

	public static PhasedConfiguratorManagerFactory getInstance() {
		return instance;
	}

	private PhasedConfiguratorManagerFactory() {
		;
	}

	public PhasedConfiguratorManager getBackwardInstance(final CompositionDomain compDomain, final boolean quitOnFirstResult,
			final ExplorationStrategy strategy, final boolean pruningEnabled) {
		Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue = new LinkedList<>();
		phaseFactoryQueue.add(this.getBackwardConfigurationPhaseFactory(strategy, pruningEnabled));
		return this.getInstanceWithQueue("Backward", phaseFactoryQueue, compDomain, quitOnFirstResult);
	}

	public PhasedConfiguratorManager getPropositionalInstance(final CompositionDomain compDomain, final boolean quitOnFirstResult) {
		Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue = new LinkedList<>();
		phaseFactoryQueue.add(this.getPropositionalBackwardPhaseFactory());
		// Unlike the other entry methods, this one uses the tiny pool settings.
		return this.getTinyInstanceWithQueue("Propositional", phaseFactoryQueue, compDomain, quitOnFirstResult);
	}

	public PhasedConfiguratorManager getPartialOrderPlanningInstance(final CompositionDomain compDomain, final boolean quitOnFirstResult,
			final ExplorationStrategy strategy, final boolean pruningEnabled) {
		Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue = new LinkedList<>();
		phaseFactoryQueue.add(this.getPartialOrderPlanningPhaseFactory(strategy, pruningEnabled));
		return this.getInstanceWithQueue("PoP", phaseFactoryQueue, compDomain, quitOnFirstResult);
	}

	public PhasedConfiguratorManager getPatternInstance(final CompositionDomain compDomain, final boolean quitOnFirstResult) {
		Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue = new LinkedList<>();
		phaseFactoryQueue.add(this.getPatternConfigurationPhaseFactory());
		return this.getInstanceWithQueue("Pattern", phaseFactoryQueue, compDomain, quitOnFirstResult);
	}

	public PhasedConfiguratorManager getInstanceWithQueue(final String name, final Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue,
			final CompositionDomain compDomain, final boolean quitOnFirstResult) {
		// The contact GUID becomes "DefaultConfigurator-" plus name, and
		// configureStartingInExecutionState rejects requests whose GUID carries that same contact
		// GUID. Three core threads are prestarted. Because the work queue is bounded at 15,
		// threads beyond the core are only added once it is full, up to 10. A submission that
		// arrives with 10 running and 15 queued goes to the logging rejection handler. With
		// Integer.MAX_VALUE as the per-origin limit, the count of running tasks on one origin can
		// never reach it.
		return new PhasedConfiguratorManager("DefaultConfigurator-" + name, 3, 10, 15,
				quitOnFirstResult ? ExecutionState.TERMINATED : ExecutionState.RUNNING, 1000, TimeUnit.MILLISECONDS, true, Integer.MAX_VALUE, phaseFactoryQueue,
				compDomain != null ? compDomain : new CompositionDomain());
	}

	public PhasedConfiguratorManager getTinyInstanceWithQueue(final String name, final Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue,
			final CompositionDomain compDomain, final boolean quitOnFirstResult) {
		// With 2 core and 2 maximum threads the pool never grows. Up to 500 tasks wait in the
		// queue before any are rejected.
		return new PhasedConfiguratorManager("DefaultTinyConfigurator-" + name, 2, 2, 500,
				quitOnFirstResult ? ExecutionState.TERMINATED : ExecutionState.RUNNING, 1000, TimeUnit.MILLISECONDS, true, Integer.MAX_VALUE, phaseFactoryQueue,
				compDomain != null ? compDomain : new CompositionDomain());
	}

	public BackwardConfigurationPhaseFactory getBackwardConfigurationPhaseFactory(final ExplorationStrategy strategy,
			final boolean pruningEnabled) {
		return new BackwardConfigurationPhaseFactory(strategy, pruningEnabled);
	}

	private PropositionalBackwardPhaseFactory getPropositionalBackwardPhaseFactory() {
		return new PropositionalBackwardPhaseFactory();
	}

	private PartialOrderPlanningPhaseFactory getPartialOrderPlanningPhaseFactory(final ExplorationStrategy strategy, final boolean pruningEnabled) {
		return new PartialOrderPlanningPhaseFactory(strategy, pruningEnabled);
	}

	private PatternConfigurationPhaseFactory getPatternConfigurationPhaseFactory() {
		return new PatternConfigurationPhaseFactory();
	}

	/**
	 * Delegates to a static method of BackwardConfigurationPhaseFactory, so the result does not
	 * depend on this instance.
	 */
	public RequestFocalListConfig getRequestFocalListConfig() {
		return BackwardConfigurationPhaseFactory.getRequestFocalListConfig();
	}

}
