package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfigurationTask.ExecutionState;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class TaskControlTest {

	/**
	 * A task started in PRESTART waits for start(); with a long step interval a running task ends on
	 * cancel() and on its request's timeout, each time firing its termination event; an own query is
	 * rejected, and after shutdown() a new request is refused.
	 */
	@Test
	public void testTaskControl() throws Exception {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/automl1.testset"));
		final Operation query = setting.getChallengeSet().get(0);
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getBackwardInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_FAST, true);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		final BlockingQueue<Configuration<Operation>> received = new LinkedBlockingQueue<>();
		try {
			final CountDownLatch started = new CountDownLatch(1);
			final PhasedConfigurationTask prestarted = manager.configureStartingInExecutionState(request(1, "OTFProvider", query, 10000), received::add, discovery, ExecutionState.PRESTART,
					started::countDown);
			Assert.assertFalse(started.await(500, TimeUnit.MILLISECONDS));
			Assert.assertEquals(ExecutionState.PRESTART, prestarted.getExecutionControl().getCurrentState());
			Assert.assertTrue(received.isEmpty());
			prestarted.getExecutionControl().start();
			Assert.assertTrue(started.await(10, TimeUnit.SECONDS));
			Assert.assertEquals(1, received.size());

			manager.setStepInterval(60000);
			final CountDownLatch canceled = new CountDownLatch(1);
			final PhasedConfigurationTask running = manager.configure(request(2, "OTFProvider", query, 60000), received::add, discovery, canceled::countDown);
			Thread.sleep(300);
			Assert.assertEquals(ExecutionState.RUNNING, running.getExecutionState());
			running.cancel();
			Assert.assertTrue(canceled.await(5, TimeUnit.SECONDS));

			final CountDownLatch timedOut = new CountDownLatch(1);
			manager.configure(request(3, "OTFProvider", query, 500), received::add, discovery, timedOut::countDown);
			Assert.assertFalse(timedOut.await(300, TimeUnit.MILLISECONDS));
			Assert.assertTrue(timedOut.await(5, TimeUnit.SECONDS));

			Assert.assertNull(manager.configure(request(4, "DefaultConfigurator-Backward", query, 1000), received::add, discovery));
		} finally {
			manager.shutdown();
			discovery.shutdown();
		}
		Assert.assertEquals(1, received.size());
		try {
			manager.configure(request(5, "OTFProvider", query, 1000), received::add, discovery);
			Assert.fail("A request after shutdown must be refused");
		} catch (final IllegalArgumentException e) {
			// refused
		}
	}

	private static CrcRequest request(final int number, final String contact, final Operation query, final long timeout) {
		final RequestGUID id = new RequestGUID("Test", number, contact);
		return new CrcRequest(id, query, null, null, timeout, id);
	}
}
