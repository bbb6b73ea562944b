/*
 * Parses a scenario file into a challenge set of query operations and an operation repository. It
 * then runs each query under every matching specification in the row of specifications at the same
 * index. Each run calls matchAll synchronously on the test thread, with the test itself as
 * listener collecting results into a fresh list. The test asserts that the count equals the
 * matching entry of numberOfExpectedResults, so the query order in the challenge set must line up
 * with the rows of both tables.
 */
package de.dalremex.crc901.basicconfigurator.adapter;

import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class LocalDiscoveryAdapterTest implements DiscoveryAdapter.DiscoveryListener<CrcDiscoveryResult> {

	/**
	 * Rows are indexed by query position in the challenge set, and each row must be as long as the
	 * same row of numberOfExpectedResults.
	 */
	private static final MatchingSpecification[][] specifications = new MatchingSpecification[][] {
			new MatchingSpecification[] {
				new MatchingSpecification(0, 0),
				new MatchingSpecification(0, 1, 0, 0),
				new MatchingSpecification(0, 0.5, 0, 0),
				new MatchingSpecification(1, 0, 0, 0),
				new MatchingSpecification(1, 1, 0, 0),
				new MatchingSpecification(0, 1),
				new MatchingSpecification(0, 1, 0, 1),
				new MatchingSpecification(0.5, 0, 0, 0)
			},
			new MatchingSpecification[] {
					new MatchingSpecification(0, 1, 0, 1)
			},
			new MatchingSpecification[] {
					new MatchingSpecification(1)
			}
	};
	
	/**
	 * For example, the first query under MatchingSpecification(0, 0) must yield 9 results and
	 * under (0, 1, 0, 1) none. Under (0.5, 0, 0, 0) the services with two inputs, half served by
	 * the query's one input, match too. The third query's effect t(c) names a constant: only s8,
	 * whose input takes c, produces it, while a service output bound to c is skipped.
	 */
	private static final int[][] numberOfExpectedResults = new int[][] {
		new int[] {9, 2, 10, 7, 1, 1, 0, 11},
		new int[] {1},
		new int[] {1}
	};
	
	private static final String REPOSITORY_FILENAME = "testrsc/scenarios/discovery.testset";
	/**
	 * Replaced before each run and filled through receiveDiscoveryResult; because matchAll runs on
	 * the test thread, additions never race with the assertion.
	 */
	private List<CrcDiscoveryResult> results = null;

	@Test
	public final void testOffline() throws Exception {
		SerializationWrapper parsedData;
		try (FileReader reader = new FileReader(REPOSITORY_FILENAME)) {
			parsedData = SettingIORegistry.getInstance().getParser("testset").parse(reader);
		}

		int queryId = 0;
		for (Operation queryOp : parsedData.getChallengeSet()) {
			System.out.println(
					"\n-----------------------------------------------------------------------\n" + "Testing for request"
							+ queryOp + "\n-----------------------------------------------------------------------");
			for (int i = 0; i < specifications[queryId].length; i++) {
				MatchingSpecification spec = specifications[queryId][i];
				// The same GUID serves every request; each adapter is built and run separately, so
				// results of different runs never share a list.
				RequestGUID reqId = new RequestGUID("MarketDummy", 1337, "OTFProvider");
				CrcRequest req = new CrcRequest(reqId, queryOp, null, spec, 1000, reqId);

				results = new LinkedList<>();
				// Calling matchAll directly skips run's initial sleep, its cancellation check and
				// the termination event.
				new LocalDiscoveryAdapter(req, this, parsedData.getOperationRepository(), () -> {}).matchAll();

				System.out.println(
						"\n-----------------------------------------------------------------------\n" + "Results for " + spec
								+ "\n-----------------------------------------------------------------------");
				for (CrcDiscoveryResult result : results) {
					System.out.println(result);
				}
				// Counts every delivered result, so a service matching under several mappings
				// contributes several entries, unlike the per-service count in the adapter's log.
				Assert.assertTrue("Expected " + numberOfExpectedResults[queryId][i] + " results for spec " + i + ", but " + results.size() + " were delivered." , numberOfExpectedResults[queryId][i]== results.size());
			}
			queryId ++;
		}
	}

	@Override
	public void receiveDiscoveryResult(CrcDiscoveryResult result) {
		results.add(result);
	}
}
