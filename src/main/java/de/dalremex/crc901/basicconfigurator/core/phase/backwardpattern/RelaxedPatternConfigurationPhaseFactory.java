/*
 * Builds a RelaxedPatternConfigurationPhase for a given request, composition domain and event bus,
 * handing it the A* settings held by this factory: a time value, a focal-list configuration, a
 * tie-breaker, and the step-cost (g) and heuristic (h) weight functions. The setters change only
 * the factory. Each getPhaseInstance call reads the current values, so a change affects only
 * phases created after it.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

public class RelaxedPatternConfigurationPhaseFactory extends AbstractConfigurationPhaseFactory<RelaxedPatternConfigurationPhase> {
	/**
	 * Starts at Integer.MAX_VALUE until setRemainingTimeBackwardPhase is called.
	 */
	private int remainingTimeBackwardPhase = Integer.MAX_VALUE;
 	/**
 	 * Static, so setBwdPhaseConfig replaces the configuration for every instance of this factory,
 	 * not just one.
 	 */
 	private static RequestFocalListConfig bwdPhaseConfig = new RequestFocalListConfig(50, 500, 100, 25, 1000, 75);
	/**
	 * Returns 0 for every input, so no candidate is ranked above another by default.
	 */
	private AStarConfigurationPhase.TieBraker<ConfigurationNode> tiebraker = op -> 0;
	/**
	 * Every step costs a one-element vector {1}, so the accumulated g counts the steps taken.
	 */
	private AStarConfigurationPhase.WeightFunction<ConfigurationNode> g = (phase, from, to) -> new int[] { 1 };
	/**
	 * Takes the estimate from the target node's own getH() value, as a one-element vector.
	 */
	private AStarConfigurationPhase.WeightFunction<ConfigurationNode> h = (phase, from, to) -> new int[] { to.getH() };
	/**
	 * Matches the one-element arrays returned by the default g and h.
	 */
	private final int COST_VECTOR_SIZE = 1;
	
	@Override
	public RelaxedPatternConfigurationPhase getPhaseInstance(final CrcRequest pConfigurationRequest, final CompositionDomain domain, final EventBus pEventBus) {
		// Each call builds a new phase from the field values current at that moment.
		return new RelaxedPatternConfigurationPhase(pConfigurationRequest, remainingTimeBackwardPhase, bwdPhaseConfig, domain, pEventBus, g, h, tiebraker, COST_VECTOR_SIZE);
	}
	
	@Override
	public Class<RelaxedPatternConfigurationPhase> getPhaseClass() {
		return RelaxedPatternConfigurationPhase.class;
	}
	
	public static RequestFocalListConfig getBwdPhaseConfig() {
		return bwdPhaseConfig;
	}
	
	public static void setBwdPhaseConfig(RequestFocalListConfig pBwdPhaseConfig) {
		// Assigns through the class name because the field is static; phases built afterwards by
		// any instance use the new value.
		RelaxedPatternConfigurationPhaseFactory.bwdPhaseConfig = pBwdPhaseConfig;
	}
	
	public AStarConfigurationPhase.TieBraker<ConfigurationNode> getTiebraker() {
		return tiebraker;
	}
	
	public void setTiebraker(final AStarConfigurationPhase.TieBraker<ConfigurationNode> tiebraker) {
		this.tiebraker = tiebraker;
	}
	
	public AStarConfigurationPhase.WeightFunction<ConfigurationNode> getG() {
		return g;
	}
	
	public void setG(final AStarConfigurationPhase.WeightFunction<ConfigurationNode> g) {
		this.g = g;
	}
	
	public AStarConfigurationPhase.WeightFunction<ConfigurationNode> getH() {
		return h;
	}
	
	public void setH(final AStarConfigurationPhase.WeightFunction<ConfigurationNode> h) {
		this.h = h;
	}
	
	public int getRemainingTimeBackwardPhase() {
		return remainingTimeBackwardPhase;
	}
	
	public void setRemainingTimeBackwardPhase(final int remainingTimeBackwardPhase) {
		this.remainingTimeBackwardPhase = remainingTimeBackwardPhase;
	}
}
