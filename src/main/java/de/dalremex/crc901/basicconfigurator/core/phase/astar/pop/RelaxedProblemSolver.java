package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import com.google.common.eventbus.Subscribe;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManagerFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.SingleConfigurationReceiver;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalBackwardResult;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseTerminationEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.logic.fol.structure.LiteralSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * this is class to manage the creation, interaction as well as destruction of the child solver for relaxed Problems.
 * 
 *
 */
class RelaxedProblemSolver {

	private final PhasedConfiguratorManager manager;
	private final PopPhase parentPhase;
	private final CrcRequest userQuery;

	/**
	 * Keyed by the propositional form of the open literals, so nodes with the same rest problem
	 * share one solve; both maps are always written together.
	 */
	private final Map<Set<String>, Integer> completionDist = new HashMap<>(); // propositional restproblem->best count
	private final Map<Set<String>, NonFunctionalRequirementVector> completionCost = new HashMap<>();
	private final NonFunctionalRequirementVector infiniteCostVector;

	/**
	 * Set to false once, under the manager's lock, when the parent phase terminates.
	 */
	private boolean active = true;

	/**
	 * Creates a solver that uses a propositional configurator for the relaxed problems.
	 * 
	 * @param pParentPhase
	 * @param domain
	 */
	RelaxedProblemSolver(PopPhase pParentPhase, CompositionDomain domain) {
		// Child propositional configurator for the same domain.
		this.manager = PhasedConfiguratorManagerFactory.getInstance().getPropositionalInstance(domain, true);
		this.parentPhase = pParentPhase;
		this.userQuery = parentPhase.getUserQuery();
		this.infiniteCostVector = parentPhase.getCompositionDomain().getNFModule().newInfinityVector();
	}

	/**
	 * 
	 * @param node
	 * @return
	 */
	public LiteralSet getRestProblem(final PartialCompositionNode node) {
		// The rest problem is the literal flaws left on the agenda after replaying the path to
		// node; other flaw kinds are ignored.
		StatusGathererVisitor v = parentPhase.newReadyStatusGatherer(node);
		LiteralSet openLiterals = new LiteralSet();
		for (Flaw f : v.getAgenda()) {
			if (f instanceof LiteralFlaw)
				openLiterals.add(((LiteralFlaw) f).getLiteral());
		}
		return openLiterals;
	}

	/**
	 * 
	 * @param node
	 * @return
	 */
	public Set<String> getPropositionalRestProblem(final PartialCompositionNode node) {
		return getRestProblem(node).toPropositionalSet();
	}

	public Map<Set<String>, Integer> getCompletionDist() {
		return completionDist;
	}

	public Map<Set<String>, NonFunctionalRequirementVector> getCompletionCost() {
		return completionCost;
	}

	/**
	 * Solves the propositional rest problem of the given node and stores the resulting distance and cost in the completion maps. If no solution is found, the distance is set to a
	 * very high value and the cost to the infinity vector.
	 * 
	 * @param node
	 * @throws ExecutionException
	 */
	public void solveRelaxedProblem(final PartialCompositionNode node) throws ExecutionException {
		LiteralSet restProblem = getRestProblem(node);
		Set<String> propositionalRestProblem = restProblem.toPropositionalSet();

		/* if heuristic is already computed, simply return it */
		if (completionCost.containsKey(propositionalRestProblem))
			return;

		SingleConfigurationReceiver<Configuration<Operation>> heuristicReceiver = new SingleConfigurationReceiver<>();

		/* create postcondition and relaxed CrcRequest */
		ConfigurationState postcondition = new ConfigurationState();
		postcondition.addAll(restProblem);
		CrcRequest heuristicRequest = new CrcRequest(parentPhase.getGuidGenerator().generateGUID(),
				new Operation("PropReq", userQuery.getRequestedComponent().getPrecondition(), postcondition, userQuery.getNonFunctionalRequirements()), userQuery.getDomain(),
				new MatchingSpecification(0, 0, 0, 0), Integer.MAX_VALUE, parentPhase.getUserQuery().getGUID());

		// The permit comes from the final callback passed to configurePropositionally, so acquire
		// waits until the child run has finished; without a run it is released at once.
		Semaphore s = new Semaphore(0);
		PropositionalBackwardResult castedResult = null;
		// Locking on manager keeps a run from starting after receiveTerminationSignal has shut the
		// manager down.
		synchronized (manager) {
			if (active)
				manager.configurePropositionally(heuristicRequest, heuristicReceiver, parentPhase.getDiscoveryAdapter(), parentPhase.getCompositionDomain(), (phase, from, to) -> new int[] { 1 },
						(phase, from, to) -> new int[] { to.getRestProblemToSolve().size() }, x -> 0, () -> s.release());
			else
				s.release();
		}

		try {
			s.acquire();
			// A zero wait is used because the result is expected to be present once the semaphore
			// is released. A TimeoutException leaves castedResult null.
			castedResult = (PropositionalBackwardResult) heuristicReceiver.get(0, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			// The search ended without a result, so the rest problem has no solution.
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and control falls through to the no-result branch
			// with its pessimistic values.
			Thread.currentThread().interrupt();
		}

		if (castedResult == null) {
			// TODO: change to inifinity...
			/* if there was no result, use a value close to the highest representable int */
			completionDist.put(propositionalRestProblem, Integer.MAX_VALUE - 5000);
			/* As this was the most pessimistic possible heuristic it may already be put into the other map */
			completionCost.put(propositionalRestProblem, infiniteCostVector);

		} else {
			completionDist.put(propositionalRestProblem, castedResult.getEdgeCount());
			completionCost.put(propositionalRestProblem, castedResult.getRealizedComponent().getNonFunctionalRequirements());
		}
	}

	@Subscribe
	public void receiveTerminationSignal(PhaseTerminationEvent phase) {
		// An identity check; events for other phases are ignored.
		if (phase.getPhase() != parentPhase)
			return;
		synchronized (manager) {
			active = false;
			manager.shutdown();
		}
	}
}
