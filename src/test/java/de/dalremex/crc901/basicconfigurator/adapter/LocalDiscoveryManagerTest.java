package de.dalremex.crc901.basicconfigurator.adapter;

import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class LocalDiscoveryManagerTest {

	/**
	 * The effect r, s of q1 is produced by s3 and by s10, whose cost exceeds the query's bound: the
	 * discovery, run on the manager's thread, hands on s3 alone and then fires its termination event.
	 */
	@Test
	public void testDiscoverPrunesServiceOverBound() throws Exception {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/discovery.testset"));
		final RequestGUID id = new RequestGUID("Test", 1, "OTFProvider");
		final CrcRequest request = new CrcRequest(id, setting.getChallengeSet().get(0), null, new MatchingSpecification(0, 1), 1000, id);
		final List<String> matches = new CopyOnWriteArrayList<>();
		final CountDownLatch terminated = new CountDownLatch(1);
		final LocalDiscoveryManager manager = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		try {
			manager.discover(request, result -> matches.add(result.getDiscoveredComponent().getName() + " on " + Thread.currentThread().getName()), terminated::countDown);
			Assert.assertTrue(terminated.await(5, TimeUnit.SECONDS));
		} finally {
			manager.shutdown();
		}
		Assert.assertEquals(List.of("s3 on DiscoveryManager test - Thread-1"), matches);
	}
}
