package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase.TieBraker;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase.WeightFunction;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory class that is able to create backward phase instances according to
 * certain parameters.
 *
 */
public class BackwardConfigurationPhaseFactory
		extends AbstractConfigurationPhaseFactory<BackwardConfigurationPhase> {

	/**
	 * Keyed by phase so the shared hNF lambda can find the relaxed solver of the phase it is
	 * evaluating. Entries are added in getPhaseInstance for E_FAST and E_NF phases only, and the
	 * solver removes its entry when its phase terminates.
	 */
	static final Map<BackwardConfigurationPhase, RelaxedProblemSolver> solverMap = new ConcurrentHashMap<>();
	private final int PHASE_TIMEOUT = Integer.MAX_VALUE;
	private final ExplorationStrategy strategy;
	private final boolean pruningEnabled;

	// unity
	private final WeightFunction<ConfigurationNode> gUnity = (phase, from, to) -> {
		return new int[] { 1 };
	};

	// non-functional properties
	private final WeightFunction<ConfigurationNode> gNF = (phase, from, to) -> {
		return convertNFProps(to.getNonFunctionalRequirements());

	};

	private final WeightFunction<ConfigurationNode> hBlind = (phase, from, to) -> {
		// A single zero component, so with unit edge costs the search orders nodes by depth alone.
		return new int[1];
	};

	private final WeightFunction<ConfigurationNode> hFast = (phase, from, to) -> {
		try {
			// The estimate is the number of literals still left in the node's condition.
			return new int[] { to.getKnowledgeOfConfigurationNode().getCondition().size() };

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	};

	private final WeightFunction<ConfigurationNode> hNF = (phase, from, to) -> {
		try {
			// Solving first makes sure the cost map holds an entry for this node's rest problem.
			// Rest problems already solved return at once.
			RelaxedProblemSolver solver = solverMap.get(phase);
			solver.solveRelaxedProblem(to);
			Set<String> restProblem = solver.getRestProblem(to);
			return convertNFProps(solver.getCompletionCost().get(restProblem));
		} catch (Exception e1) {
			// Without a cost vector the node cannot be rated, so the failure goes to the caller.
			throw new IllegalStateException(e1);
		}
	};

	/**
	 * Ties are broken by the number of literals left in the node's condition.
	 */
	private final TieBraker<ConfigurationNode> tiebreaker = (x) -> x.getKnowledgeOfConfigurationNode()
			.getCondition().size();

	/**
	 * The focal list configuration of all configuration request phases must be
	 * the same.
	 */
	private static RequestFocalListConfig requestFocalListConfig = getDefaultFocalListConfig();

	public BackwardConfigurationPhaseFactory(ExplorationStrategy strategy, boolean pruningEnabled) {
		this.strategy = strategy;
		this.pruningEnabled = pruningEnabled;
	}

	/**
	 * @return The focal list configuration according to which all configuration
	 *         request phases are to be configured.
	 */
	public static RequestFocalListConfig getRequestFocalListConfig() {
		return requestFocalListConfig;
	}

	/**
	 * Creates a configurationRequestPhase according to the given parameters.
	 */
	@Override
	public BackwardConfigurationPhase getPhaseInstance(CrcRequest pConfigurationRequest, CompositionDomain domain,
			EventBus pEventBus) {

		WeightFunction<ConfigurationNode> g = null;
		WeightFunction<ConfigurationNode> h = null;
		int m = 0;
		switch (strategy) {
		case E_BFS:
			g = gUnity;
			h = hBlind;
			m = 1;
			break;
		case E_FAST:
			g = gUnity;
			h = hFast;
			m = 1;
			break;
		case E_NF:
			g = gNF;
			h = hNF;
			// For E_NF each cost vector has one entry per non-functional property, so m is the
			// module's property count. The other strategies use one-element vectors.
			m = domain.getNFModule().getCount();
			break;

		}

		BackwardConfigurationPhase phase = new BackwardConfigurationPhase(pConfigurationRequest, PHASE_TIMEOUT, domain,
				pEventBus, g, h, tiebreaker, m, requestFocalListConfig, pruningEnabled);

		// The solver is registered on the bus so it receives this phase's termination event and
		// shuts its own manager down.
		if (strategy.equals(ExplorationStrategy.E_FAST) || strategy.equals(ExplorationStrategy.E_NF)) {
			RelaxedProblemSolver solver = new RelaxedProblemSolver(phase, domain);
			pEventBus.register(solver);
			solverMap.put(phase, solver);
		}

		return phase;
	}

	@Override
	public Class<BackwardConfigurationPhase> getPhaseClass() {
		return BackwardConfigurationPhase.class;
	}

	private final int[] convertNFProps(NonFunctionalRequirementVector v) {
		int l = v.getLength();
		int[] vals = new int[l];
		for (int i = 0; i < l; i++) {
			// Values are scaled by 1000 and rounded, keeping three decimals in integer costs. For
			// example, 0.12345 becomes 123.
			vals[i] = (int) Math.round(v.getValue(i).doubleValue() * 1000);
		}
		return vals;
	}
}
