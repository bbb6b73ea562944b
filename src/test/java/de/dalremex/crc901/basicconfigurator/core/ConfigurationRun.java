/*
 * Shared helpers for the configurator tests. read loads a scenario through the registered testset
 * parser. configure drives one request to termination and hands back the delivered configurations,
 * leaving both the manager and the discovery shut down. A manager therefore serves a single
 * configure call, which is why the other tests build a new manager for each query.
 */
package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

/**
 * Runs a query of a scenario through a manager as a caller does: with a local discovery over the
 * scenario's repository, until the termination event fires; then shuts both down.
 */
final class ConfigurationRun {

	private ConfigurationRun() {
	}

	static SerializationWrapper read(final String scenario) throws IOException {
		// The path is relative to the working directory, so "automl1" reads
		// testrsc/scenarios/automl1.testset.
		return SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/" + scenario + ".testset"));
	}

	/**
	 * @return the configurations that reached the receiver
	 */
	static List<Configuration<Operation>> configure(final PhasedConfiguratorManager manager, final SerializationWrapper setting, final Operation query) throws InterruptedException {
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		// A thread-safe list is used because results can arrive on a thread other than the
		// caller's.
		final List<Configuration<Operation>> received = new CopyOnWriteArrayList<>();
		final CountDownLatch terminated = new CountDownLatch(1);
		final RequestGUID id = new RequestGUID("Test", 1, "OTFProvider");
		try {
			// The request uses the same GUID as its id and its origin and has a timeout of 5000.
			// The wait below allows 10 seconds, so a request that ends by timeout still fires the
			// termination event in time.
			manager.configure(new CrcRequest(id, query, null, null, 5000, id), received::add, discovery, terminated::countDown);
			Assert.assertTrue("The termination event must fire", terminated.await(10, TimeUnit.SECONDS));
		} finally {
			// The finally block shuts down both the manager and the discovery even when the wait
			// fails.
			manager.shutdown();
			discovery.shutdown();
		}
		return received;
	}
}
