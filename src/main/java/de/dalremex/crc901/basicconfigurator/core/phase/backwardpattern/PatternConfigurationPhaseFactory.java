/*
 * Builds PatternConfigurationPhase instances from a request, a domain and an event bus, adding the
 * timeout and result setting held in its two mutable fields and the inherited default focal list
 * config. A setter affects only phases created after it is called, because the values are handed
 * over at construction.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

public class PatternConfigurationPhaseFactory extends AbstractConfigurationPhaseFactory<PatternConfigurationPhase> {

	/**
	 * Passed as the phase timeout and widened from int to long; Integer.MAX_VALUE by default.
	 */
	private int remainingTimePatternPhase = Integer.MAX_VALUE;

	/**
	 * With this default, only the composition with its configured branches is delivered, and the
	 * relaxed result is not sent on its own.
	 */
	private PatternConfigurationPhase.ConfigurationResultSetting resultSetting = PatternConfigurationPhase.ConfigurationResultSetting.COMPLEX_SOLUTION_ONLY;

	public PatternConfigurationPhaseFactory() {
		super();
	}

	@Override
	public PatternConfigurationPhase getPhaseInstance(final CrcRequest pConfigurationRequest,
			final CompositionDomain pCompDomain, final EventBus pEventBus) {
		return new PatternConfigurationPhase(pConfigurationRequest, this.remainingTimePatternPhase, pCompDomain,
				pEventBus, this.resultSetting, this.getDefaultFocalListConfig());
	}

	@Override
	public Class<PatternConfigurationPhase> getPhaseClass() {
		return PatternConfigurationPhase.class;
	}

	public int getRemainingTimePatternPhase() {
		return this.remainingTimePatternPhase;
	}

	public void setRemainingTimePatternPhase(final int remainingTimePatternPhase) {
		this.remainingTimePatternPhase = remainingTimePatternPhase;
	}

	public PatternConfigurationPhase.ConfigurationResultSetting getResultSetting() {
		return this.resultSetting;
	}

	public void setResultSetting(final PatternConfigurationPhase.ConfigurationResultSetting resultSetting) {
		this.resultSetting = resultSetting;
	}
}
