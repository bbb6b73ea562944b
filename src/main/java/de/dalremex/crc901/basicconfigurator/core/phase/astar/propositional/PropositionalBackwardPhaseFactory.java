package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * Factory to produce a new {@link PropositionalBackwardPhase} configuration
 * phase.
 */
public class PropositionalBackwardPhaseFactory extends AbstractConfigurationPhaseFactory<PropositionalBackwardPhase> {

	/**
	 * Integer.MAX_VALUE is passed as the phase timeout, so this phase has no practical time limit.
	 */
	private static final int REMAINING_TIME_PROPOSITIONALPHASE = Integer.MAX_VALUE;
	/**
	 * Every node gets the same tie value, so this breaker never separates nodes with equal cost.
	 */
	private final AStarConfigurationPhase.TieBraker<PropositionalSearchNode> tiebraker = op -> 0;
	/**
	 * Every edge costs 1, so g counts the steps on a path.
	 */
	private final AStarConfigurationPhase.WeightFunction<PropositionalSearchNode> g = (phase, from, to) -> new int[] { 1 };
	/**
	 * h is the number of propositions still to solve in the target node, so a rest problem of
	 * {a,b,c} gives 3. Both functions return one-element vectors to match COST_VECTOR_SIZE.
	 */
	private final AStarConfigurationPhase.WeightFunction<PropositionalSearchNode> h = (phase, from, to) -> new int[] { to.getRestProblemToSolve().size() };
	private final int COST_VECTOR_SIZE = 1;

	/**
	 * Method to return a new instance of {@link PropositionalBackwardPhase}.
	 *
	 * @param pConfigurationRequest
	 *            The {@link CrcRequest} that should be handled by the new subphase.
	 * @param pCompDomain
	 *            The {@link CompositionDomain} in which the handled
	 *            {@link CrcRequest} exists.
	 * @param pEventBus
	 *            A {@link EventBus} on which all subphase events should be
	 *            broadcasted.
	 * @return A new {@link PropositionalBackwardPhase} that uses a propositional
	 *         logic to solve the given request.
	 */
	@Override
	public PropositionalBackwardPhase getPhaseInstance(final CrcRequest pConfigurationRequest, final CompositionDomain pCompDomain, final EventBus pEventBus) {
		return new PropositionalBackwardPhase(pConfigurationRequest, REMAINING_TIME_PROPOSITIONALPHASE, pCompDomain, pEventBus, this.g, this.h, this.tiebraker, this.COST_VECTOR_SIZE, getDefaultFocalListConfig());
	}

	@Override
	public Class<PropositionalBackwardPhase> getPhaseClass() {
		return PropositionalBackwardPhase.class;
	}
}
