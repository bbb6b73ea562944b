/*
 * Checks that RuleMatcher.matchRulesForState, given a query's effect and a composition domain,
 * returns the Horn rules it matched together with the configuration state each one yields. One
 * test reads a scenario file and the other parses an inline testset text.
 */
package de.dalremex.crc901.basicconfigurator.core.test.units;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.RuleMatcher;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import jaicore.logic.fol.structure.HornRule;

import java.io.FileReader;
import java.io.StringReader;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class RuleMatcherTest {

	@Test
	public void testMatchRulesForState() throws Exception {
		final SerializationWrapper parsedData;
		// Relative path, resolved against the working directory of the test run.
		try (FileReader reader = new FileReader("testrsc/scenarios/mma.testset")) {
			parsedData = SettingIORegistry.getInstance().getParser("testset").parse(reader);
		}
		// Uses the first query of the challenge set as the request.
		final Operation request = parsedData.getChallengeSet().get(0);
		final Map<HornRule, ConfigurationState> rulesMatched = RuleMatcher.matchRulesForState(request.getEffect(), parsedData.getCompositionDomain());
		// For this scenario's first query, exactly one rule must match.
		Assert.assertEquals(1, rulesMatched.size());
	}

	/**
	 * The state q(a), r(newVar1) leaves newVar0 free; applying x:T,y:T,z:T;!p(x,y)|!p(y,z)|q(x) with
	 * only x bound must give y and z fresh names that differ from newVar1, so one state has four
	 * variables.
	 */
	@Test
	public void testFreshVariablesSkipNamesOfTheState() throws Exception {
		// The text gives one type, one cost requirement, one rule and one query whose effect is
		// q(a)&r(newVar1).
		final SerializationWrapper parsedData = SettingIORegistry.getInstance().getParser("testset").parse(new StringReader(
				"[types]\nT\n[nonfunctionalrequirements]\nint cost:+\n[rules]\nx:T,y:T,z:T;!p(x,y)|!p(y,z)|q(x)\n[queries]\nq;a:T;newVar1:T;;q(a)&r(newVar1);(1)\n"));
		final Map<HornRule, ConfigurationState> rulesMatched = RuleMatcher.matchRulesForState(parsedData.getChallengeSet().get(0).getEffect(), parsedData.getCompositionDomain());
		// Passes if at least one matched state has four variables; the message prints all states
		// when it fails.
		Assert.assertTrue(rulesMatched.values().toString(), rulesMatched.values().stream().anyMatch(state -> state.getVariableParams().size() == 4));
	}
}
