package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase.TieBraker;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase.WeightFunction;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PartialOrderPlanningPhaseFactory extends AbstractConfigurationPhaseFactory<PopPhase> {

	/**
	 * Holds the relaxed-problem solver for each phase built under E_NF; hNF looks up the solver by
	 * the phase it is scoring for.
	 */
	private final Map<PopPhase, RelaxedProblemSolver> solverMap = new HashMap<>();
	private final ExplorationStrategy strategy;
	private final boolean pruningEnabled;

	// we do not want a time out here
	private static final int PHASE_TIMEOUT = Integer.MAX_VALUE;
	
	public PartialOrderPlanningPhaseFactory(ExplorationStrategy strategy, boolean pruningEnabled) {
		this.strategy = strategy;
		this.pruningEnabled = pruningEnabled;
	}

	/**
	 * A function that assigns unity cost to every path.
	 */
	private final WeightFunction<PartialCompositionNode> gUnity = (p, s, e) -> new int[] { 1 };

	/**
	 * A weight function that assigns to a path corresponding to the aggregated NF
	 * properties of the actions of the path.
	 */
	private final WeightFunction<PartialCompositionNode> gNF = (p, s, e) -> convertNFProps(e.getAdditionalnfs());

	/**
	 * A blind heuristic optimistically estimating all remaining path costs to be 0.
	 */
	private final WeightFunction<PartialCompositionNode> hBlind = (p, s, e) -> new int[1];

	/**
	 * A heuristic estimating the remaining path costs to be the number of literal
	 * flaws plus the number of type flaws of the constructed composition.
	 */
	private final WeightFunction<PartialCompositionNode> hFast = (p, s, e) -> new int[] {
			e.getNumberOfLiteralFlaws() + e.getNumberOfTypeFlaws() };

	/**
	 * A function that estimates the remaining costs of a path by solving a
	 * relaxation of the composition problem.
	 */
	private final WeightFunction<PartialCompositionNode> hNF = (p, s, e) -> {
		try {
			// There is an entry for p only if p was created under E_NF.
			RelaxedProblemSolver solver = solverMap.get(p);
			solver.solveRelaxedProblem(e);
			Set<String> restProblem = solver.getPropositionalRestProblem(e);
			return convertNFProps(solver.getCompletionCost().get(restProblem));
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot estimate the rest problem of " + e, ex);
		}
	};

	/**
	 * The tiebraker rate all nodes on same f-level with score 0.
	 */
	private final TieBraker<PartialCompositionNode> tiebraker = op -> 0;

	@Override
	public PopPhase getPhaseInstance(CrcRequest pConfigurationRequest, CompositionDomain pCompDomain,
			EventBus pEventBus) {
		WeightFunction<PartialCompositionNode> g = null;
		WeightFunction<PartialCompositionNode> h = null;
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
			// m is the length of every cost vector. The unity and blind functions return one
			// component, so m is 1; E_NF uses one component per property counted by the domain's
			// NF module.
			m = pCompDomain.getNFModule().getCount();
		}
		PopPhase phase = new PopPhase(
				pConfigurationRequest, PHASE_TIMEOUT, pCompDomain, pEventBus, 
				g, h, tiebraker, m, 
				getDefaultFocalListConfig(), pruningEnabled);
		// The solver is built after the phase because it takes the phase. It is registered on the
		// bus so it receives the events posted there.
		if(strategy.equals(ExplorationStrategy.E_NF)) {
			RelaxedProblemSolver solver = new RelaxedProblemSolver(phase, pCompDomain);
			pEventBus.register(solver);
			solverMap.put(phase, solver);
		}
		return phase;
	}

	@Override
	public Class<PopPhase> getPhaseClass() {
		return PopPhase.class;
	}

	/**
	 * Converts an m-tuple of NF properties to an array of ints with a 1/1000
	 * precision. The resulting vector can hence be used by AStar.
	 * 
	 * @param v An m-tuple of NF properties.
	 * @return An int array representing the NF property vector.
	 */
	private final int[] convertNFProps(NonFunctionalRequirementVector v) {
		int l = v.getLength();
		int[] vals = new int[l];
		for (int i = 0; i < l; i++) {
			// Scales by 1000 and rounds, e.g. 0.12345 becomes 123 and 2.5 becomes 2500. Math.round
			// returns a long, and the int cast keeps only its low 32 bits, so values above about
			// 2147483 do not fit.
			vals[i] = (int) Math.round(v.getValue(i).doubleValue() * 1000);
		}
		return vals;
	}

}
