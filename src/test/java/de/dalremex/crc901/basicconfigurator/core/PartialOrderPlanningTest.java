package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import jaicore.logic.fol.structure.LiteralParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class PartialOrderPlanningTest {

	/**
	 * q1 of automl1 needs its rule: PoP applies extract, normalize and trainSVM, each input fed by the
	 * query's input ds or by an output of an earlier invocation.
	 */
	@Test
	public void testCompositionThroughRuleFeedsEachInput() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("automl1");
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getPartialOrderPlanningInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_BFS,
				true);
		final SequentialComposition composition = (SequentialComposition) ConfigurationRun.configure(manager, setting, setting.getChallengeSet().get(0)).get(0);

		final Set<LiteralParam> outputs = new HashSet<>();
		composition.forEach(invocation -> outputs.addAll(invocation.getOutputMapping().values()));
		final Set<LiteralParam> available = new HashSet<>();
		final List<String> operations = new ArrayList<>();
		for (final OperationInvocation invocation : composition) {
			for (final LiteralParam input : invocation.getInputMapping().values()) {
				Assert.assertTrue(invocation + " reads " + input, available.contains(input) || !outputs.contains(input) && input.getName().endsWith(".ds"));
			}
			available.addAll(invocation.getOutputMapping().values());
			operations.add(invocation.getOperation().getName());
		}
		Assert.assertEquals(List.of("extract", "normalize", "trainSVM"), operations);
	}

	/**
	 * In login, book and getKey both need ready(), which login makes from getKey's key: each of the
	 * two needs its own supplier, so q1 has no composition, while q2's precondition serves both.
	 */
	@Test
	public void testEqualPreconditionsOfTwoActionsAreEachSupplied() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("login");
		final Set<String> compositions = new HashSet<>();
		for (final Operation query : setting.getChallengeSet()) {
			final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getPartialOrderPlanningInstance(setting.getCompositionDomain(), true,
					ExplorationStrategy.E_BFS, true);
			ConfigurationRun.configure(manager, setting, query).forEach(composition -> compositions.add(query.getName() + ": " + composition));
		}
		Assert.assertEquals(Set.of("q2: getKey => login => book"), compositions);
	}
}
