package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import jaicore.logic.fol.structure.LiteralParam;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class PartialOrderPlanningTest {

	/**
	 * q1 of automl1 needs its rule: PoP applies extract, normalize and trainSVM, each input fed by the
	 * query's input ds or by an output of an earlier invocation.
	 */
	@Test
	public void testCompositionThroughRuleFeedsEachInput() throws Exception {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/automl1.testset"));
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getPartialOrderPlanningInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_BFS,
				true);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		final BlockingQueue<Configuration<Operation>> received = new LinkedBlockingQueue<>();
		final CountDownLatch terminated = new CountDownLatch(1);
		final RequestGUID id = new RequestGUID("Test", 1, "OTFProvider");
		try {
			manager.configure(new CrcRequest(id, setting.getChallengeSet().get(0), null, null, 5000, id), received::add, discovery, terminated::countDown);
			Assert.assertTrue(terminated.await(10, TimeUnit.SECONDS));
		} finally {
			manager.shutdown();
			discovery.shutdown();
		}

		final SequentialComposition composition = (SequentialComposition) received.poll();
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
}
