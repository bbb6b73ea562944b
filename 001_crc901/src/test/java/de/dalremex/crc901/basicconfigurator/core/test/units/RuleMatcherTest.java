package de.dalremex.crc901.basicconfigurator.core.test.units;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.RuleMatcher;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import jaicore.logic.fol.structure.HornRule;

import java.io.FileReader;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class RuleMatcherTest {

	@Test
	public void testMatchRulesForState() throws Exception {
		// The path is relative to the working directory.
		final SerializationWrapper parsedData;
		try (FileReader reader = new FileReader("testrsc/scenarios/mma.testset")) {
			parsedData = SettingIORegistry.getInstance().getParser("testset").parse(reader);
		}
		final Operation request = parsedData.getChallengeSet().get(0);
		// Rules are matched against the effect of the first challenge. The mma scenario is
		// expected to yield exactly one matching rule with its state.
		final Map<HornRule, ConfigurationState> rulesMatched = RuleMatcher.matchRulesForState(request.getEffect(), parsedData.getCompositionDomain());
		Assert.assertEquals(1, rulesMatched.size());
	}
}
