package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import com.google.common.eventbus.Subscribe;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManagerFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalBackwardResult;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseTerminationEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Heuristic helper for one backward phase. It solves the propositional relaxation of a node's
 * remaining condition with a separate propositional configurator and caches the result per rest
 * problem.
 */
class RelaxedProblemSolver {
	private final PhasedConfiguratorManager manager;
	private final BackwardConfigurationPhase parentPhase;
	private final CrcRequest userQuery;
	/**
	 * Both maps are keyed by the propositional literal set, so nodes with equal conditions share
	 * one result.
	 */
	private final Map<Set<String>, Integer> completionDist = new HashMap<>();
	private final Map<Set<String>, NonFunctionalRequirementVector> completionCost = new HashMap<>();
	private final NonFunctionalRequirementVector infiniteCostVector;
	private boolean isActive = true;

	RelaxedProblemSolver(BackwardConfigurationPhase pParentPhase, CompositionDomain domain) {
		this.manager = PhasedConfiguratorManagerFactory.getInstance().getPropositionalInstance(domain, true);
		this.parentPhase = pParentPhase;
		this.userQuery = this.parentPhase.getUserQuery();
		infiniteCostVector = parentPhase.getCompositionDomain().getNFModule().newInfinityVector();
	}

	/**
	 * Calculates the description of the propositional rest problem.
	 *
	 * @param node
	 *            The node for which the rest problem is requested.
	 * @return All current literals not yet satisfied in the forward search.
	 */
	public Set<String> getRestProblem(final ConfigurationNode node) {
		return node.getKnowledgeOfConfigurationNode().getCondition().toPropositionalSet();
	}

	public Map<Set<String>, Integer> getCompletionDist() {
		return completionDist;
	}

	public Map<Set<String>, NonFunctionalRequirementVector> getCompletionCost() {
		return completionCost;
	}

	public void solveRelaxedProblem(ConfigurationNode node) throws ExecutionException {
		final Set<String> propositionalRestProblem = getRestProblem(node);
		// Both maps are filled together, so an entry in completionCost means this rest problem is
		// already solved.
		if (completionCost.containsKey(propositionalRestProblem)) {
			return;
		}

		SingleConfigurationReceiver<Configuration<Operation>> heuristicReceiver = new SingleConfigurationReceiver<>();
		// Ein heuristischer RC, der das Restproblem unter der Annahme löst, dass es
		// keine Parameter gibt.
		CrcRequest heuristicRequest = new CrcRequest(
				parentPhase.getGuidGenerator().generateGUID(), new Operation("PropReq",
				userQuery.getRequestedComponent().getPrecondition(), node.getKnowledgeOfConfigurationNode(), userQuery.getNonFunctionalRequirements()),
				userQuery.getDomain(), new MatchingSpecification(0, 0, 0, 0), Integer.MAX_VALUE,
				parentPhase.getUserQuery().getGUID());
		// Released by the manager's completion callback. The acquire below blocks until the
		// propositional search has finished.
		Semaphore s = new Semaphore(0);
		PropositionalBackwardResult castedResult = null;

		// Locking on the manager keeps a search from starting after receiveTerminationSignal has
		// marked the solver inactive and shut the manager down.
		synchronized (manager) {
			if (isActive) {
				manager.configurePropositionally(heuristicRequest, heuristicReceiver, parentPhase.getDiscoveryAdapter(),
						parentPhase.getCompositionDomain(), (phase, from, to) -> {
							return new int[] { 1 };
						}, (phase, from, to) -> {
							return new int[] { to.getRestProblemToSolve().size() };
						}, (x) -> {
							return 0;
						}, () -> {
							s.release();
						});
			} else {
				// No search is started, so nothing else would release the semaphore. The rest
				// problem is then stored as unsolvable.
				s.release();
			}
		}

		try {
			s.acquire();
			// A zero timeout is enough because the semaphore has already signalled completion.
			castedResult = (PropositionalBackwardResult) heuristicReceiver.get(0, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			// The search ended without a result, so the rest problem has no solution.
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers. The result stays null and is stored as
			// unsolvable.
			Thread.currentThread().interrupt();
		}
		if (castedResult == null) {
			// no solution has been found
			completionDist.put(propositionalRestProblem, Integer.MAX_VALUE - 5000);
			completionCost.put(propositionalRestProblem, infiniteCostVector);
		} else {
			completionDist.put(propositionalRestProblem, castedResult.getEdgeCount());
			completionCost.put(propositionalRestProblem, castedResult.getRealizedComponent().getNonFunctionalRequirements());
		}

	}

	@Subscribe
	public void receiveTerminationSignal(PhaseTerminationEvent phase) {
		// The bus is shared, so only termination of this solver's own phase stops it.
		if (phase.getPhase() != parentPhase) {
			return;
		}
		synchronized (manager) {
			isActive = false;
			manager.shutdown();
		}
		// The finished phase needs this solver no more, so it leaves the factory's map and the bus.
		BackwardConfigurationPhaseFactory.solverMap.remove(parentPhase);
		parentPhase.getEventBus().unregister(this);
	}

}
