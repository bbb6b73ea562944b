package de.dalremex.crc901.basicconfigurator.core.test.tester;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfigurationTask;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManagerFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses ".testset" repositories and runs their challenge requests locally, using a discovery
 * manager built over the repository's operations.
 */
public class LocalConfiguratorTester extends ConfiguratorTester {

	private static final Logger l = LoggerFactory.getLogger(LocalConfiguratorTester.class);

	private static final String resPath = "testrsc/";

	private static final String resFileExtension = ".testset";

	/**
	 * Static, so the numbering continues across instances and tests in the same JVM.
	 */
	private static int tests = 0;

	/**
	 * @param testname
	 *            name of this test.
	 * @param phaseQueue
	 *            List of configuration phases.
	 * @param repositoryPath
	 *            Path to index file for the discovery adapter.
	 * @param timeout
	 *            Time out used for configuration processes.
	 * @param quitAfterFirstResult
	 *            Defines whether the algorithm promise to return as soon as you found the first result or not.
	 * @throws Exception
	 */
	public void performTest(final String testname, final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue, final String repositoryPath, final int timeout, final boolean quitAfterFirstResult)
			throws Exception {
		// The path is resPath + repositoryPath + ".testset"; for example, "scenarios/mma" reads
		// "testrsc/scenarios/mma.testset".
		final SerializationWrapper parsedData;
		try (FileReader reader = new FileReader(resPath + repositoryPath + resFileExtension)) {
			parsedData = SettingIORegistry.getInstance().getParser("testset").parse(reader);
		}
		performTest(testname, phaseQueue, parsedData, timeout, quitAfterFirstResult);
	}

	/**
	 * Runs a test for each request in the challenge set of the repository.
	 *
	 * @param testname
	 *            name of this test.
	 * @param phaseQueue
	 *            List of configuration phases.
	 * @param repo
	 *            Parsed repository used for the discovery adapter.
	 * @param timeout
	 *            Time out used for configuration processes.
	 * @param quitAfterFirstResult
	 *            Defines whether the algorithm promise to return as soon as you found the first result or not.
	 * @throws Exception
	 */
	public void performTest(final String testname, final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue, final SerializationWrapper repo, final int timeout, final boolean quitAfterFirstResult) throws Exception {
		// Runs the challenges one after another. An empty challenge set runs nothing and passes.
		for (final Operation op : repo.getChallengeSet()) {
			performTest(testname, phaseQueue, repo, op, timeout, quitAfterFirstResult);
		}
	}

	public void performTest(final String testname, final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue, final String basePath, final String repositoryPath, final int timeout,
			final boolean quitAfterFirstResult, final String queryname) {

		SerializationWrapper parsedData;
		// basePath and repositoryPath are joined with "/", so resPath "testrsc/" gives
		// "testrsc//name.testset".
		try (FileReader reader = new FileReader(basePath + "/" + repositoryPath + resFileExtension)) {
			parsedData = SettingIORegistry.getInstance().getParser("testset").parse(reader);
		} catch (final FileNotFoundException fnfe) {
			// Read errors become IllegalArgumentException, so this overload declares no checked
			// exceptions.
			throw new IllegalArgumentException("Repository " + repositoryPath + resFileExtension + " does not exist in " + basePath);
		} catch (final IOException ioex) {
			throw new IllegalArgumentException("Failed to read repository", ioex);
		}

		Operation query = null;
		// The first challenge whose name equals queryname exactly is used. A null queryname never
		// matches and leads to the exception below.
		for (final Operation op : parsedData.getChallengeSet()) {
			if (op.getName().equals(queryname)) {
				query = op;
				break;
			}
		}

		if (query == null) {
			throw new IllegalArgumentException("Query " + queryname + " not found in repository " + repositoryPath + ".");
		}

		performTest(testname, phaseQueue, parsedData, query, timeout, quitAfterFirstResult);
	}

	public void performTest(final String testname, final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue, final String repositoryPath, final int timeout, final boolean quitAfterFirstResult,
			final String queryname) {
		performTest(testname, phaseQueue, resPath, repositoryPath, timeout, quitAfterFirstResult, queryname);
	}

	public void performTest(final String testname, final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue, final SerializationWrapper repo,
			 Operation query, final int timeout,
			final boolean quitAfterFirstResult) {
		l.info("Starting test {} with query {}", testname, query);
		int testId;
		synchronized(LocalConfiguratorTester.class) {
			// Takes the value before the increment, so the first test gets id 0.
			testId = tests++;
		}
		final RequestGUID reqId = new RequestGUID("Request " + testId, testId, "OTFProvider");
		CrcRequest req = new CrcRequest(reqId, query, null, null, timeout, reqId);
		final PhasedConfiguratorManager configMgr = PhasedConfiguratorManagerFactory.getInstance().getInstanceWithQueue("FlexibleTest", phaseQueue, repo.getCompositionDomain(),
				quitAfterFirstResult);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(repo.getOperationRepository(), "TestDiscovery");
		try {
			// The configuration starts directly in the RUNNING execution state.
			runTest(testname, configMgr, discovery, req, PhasedConfigurationTask.ExecutionState.RUNNING);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The manager and discovery are shut down even when the run fails or is interrupted.
			configMgr.shutdown();
			discovery.shutdown();
			// Logged from finally, so it runs whether or not runTest completed normally.
			l.info("Test {} with query {} was successful!", testId, query);
		}
	}
}
