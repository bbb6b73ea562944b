package de.dalremex.crc901.basicconfigurator.core.test.tester;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfigurationTask;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.test.util.SolutionListener;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.junit.Assert;

/**
 * Runs one configuration per call and keeps each run's solution listener under its test name, so
 * callers can inspect results after the run.
 */
public class ConfiguratorTester {

	/**
	 * Private inner class used for the configurator test purpose. This just does nothing and it is used when invoking
	 * the configure() method afterwards.
	 */
	private class Receiver implements Configurator.ConfigurationReceiver<Configuration<Operation>> {

		@Override
		public void receiveConfigurationResult(final Configuration<Operation> result) {}
	}

	/**
	 * Concurrent map, so runs on several threads can register listeners at once. Reusing a test
	 * name replaces the earlier listener.
	 */
	private final Map<String, SolutionListener> solutionListenerMap = new ConcurrentHashMap<String, SolutionListener>();

	/**
	 * Returns a solution listener for a test.
	 *
	 * @param pTestname
	 *            String indicating the test name.
	 * @return SolutionListener for a test name.
	 */
	public SolutionListener getListener(final String pTestname) {
		// Returns null for a test name that has not been run.
		return this.solutionListenerMap.get(pTestname);
	}

	/**
	 * Run test based on the given parameters.
	 *
	 * @param testname      A test name to register the test.
	 * @param configMgr     A configurator manager which will be used to perform the test.
	 * @param discovery     The discovery adapter used by the configuration.
	 * @param request       The request to configure.
	 * @param initialState  The execution state the configuration starts in.
	 * @throws InterruptedException
	 */
	public void runTest(final String testname, final PhasedConfiguratorManager configMgr, final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discovery, final CrcRequest request,
			final PhasedConfigurationTask.ExecutionState initialState) throws InterruptedException {

		final Receiver receiver = new Receiver();
		// Starts with zero permits, so acquire blocks until the manager calls the completion
		// callback, which releases one permit.
		final Semaphore s = new Semaphore(0);
		// Register our solution listener
		final SolutionListener listener = new SolutionListener(testname, System.currentTimeMillis());
		// The listener is registered before configuration starts, so no solution or termination
		// event can arrive unheard.
		configMgr.registerListener(listener);
		solutionListenerMap.put(testname, listener);
		configMgr.configureStartingInExecutionState(request, receiver, discovery, initialState, () -> s.release());
		try {
			s.acquire();
			// Java assert only runs with -ea; without it this check is skipped.
			assert(listener.getTerminationStats() != null) : testname + " has sent termination signal, but the solution listener did not receive the termination stats event.";
		} catch (final InterruptedException e) {
			// An interrupt is printed and swallowed, and the result check below still runs,
			// possibly on an empty result list.
			e.printStackTrace();
		}

		if (!listener.getResults().isEmpty()) {
			// Casts the first result to SequentialComposition; any other result type throws
			// ClassCastException.
			final SequentialComposition op = (SequentialComposition) listener.getResults().iterator().next();
			for (final OperationInvocation oi : op) {
				System.out.println(oi);
			}
		}

		// Fails the test if the listener collected no solution at all.
		Assert.assertTrue(testname + ": No result was returned in the specified timeout!", !listener.getResults().isEmpty());
	}

}
