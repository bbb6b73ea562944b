package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.test.util.SolutionListener;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class BackwardConfigurationTest {

	/**
	 * q1 of automl1 needs a rule and three services: the composition reaches the receiver and the
	 * listeners, applies extract, normalize and trainSVM in this order, and prints; then the task ends.
	 */
	@Test
	public void testBackwardConfigurationDeliversComposition() throws Exception {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/automl1.testset"));
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getBackwardInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_FAST, true);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		final SolutionListener listener = new SolutionListener("backward", System.currentTimeMillis());
		manager.registerListener(listener);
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

		final List<String> invocations = new ArrayList<>();
		for (final OperationInvocation invocation : (SequentialComposition) received.poll()) {
			invocations.add(invocation.toString());
		}
		Assert.assertEquals(3, invocations.size());
		Assert.assertTrue(invocations.get(0), invocations.get(0).matches("\\(\\w+\\) := extract\\(ds\\);"));
		Assert.assertTrue(invocations.get(1), invocations.get(1).matches("\\(\\w+\\) := normalize\\(\\w+, ds\\);"));
		Assert.assertTrue(invocations.get(2), invocations.get(2).matches("\\(model\\) := trainSVM\\(\\w+\\);"));
		Assert.assertEquals(1, listener.getResults().size());
		Assert.assertNotNull(listener.getTerminationStats());
	}
}
