package de.dalremex.crc901.basicconfigurator.core.test.cases;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.test.tester.LocalConfiguratorTester;

import java.util.Queue;

/**
 * An abstract test to check whether a pipeline constructed with the Local Configurator can be configured.
 */
public abstract class ALocalConfigurationTest {

	/**
	 * Instance of LocalConfiguratorTester to test the solver.
	 */
	private final LocalConfiguratorTester tester = new LocalConfiguratorTester();

	/**
	 * Phases in the queue to be executed.
	 * 
	 * @return the queue including phases.
	 */
	public abstract Queue<AbstractConfigurationPhaseFactory<?>> getQueue();

	/**
	 * An abstract routine for testing pipelines.
	 * 
	 * @param scenario
	 *            rms input file.
	 * @param timeout
	 *            timeout given in ms
	 * @param quitAfterFirstResult
	 *            specifies whether the tests quits after first result or
	 *            continues beyond that
	 */
	public void performTest(final String scenario, final int timeout, final boolean quitAfterFirstResult) {
		try {
			// The scenario string is passed for two of the tester's parameters.
			this.tester.performTest(scenario, this.getQueue(), scenario, timeout, quitAfterFirstResult);
		} catch (Exception e) {
			// An exception of the tester fails the test, as an assertion failure does.
			throw new AssertionError(e);
		}
	}

	/**
	 * An abstract routine for testing pipelines with pre-defined user query.
	 * 
	 * @param scenario
	 *            rms input file.
	 * @param query
	 *            user query (suited for LocalConfigurator).
	 * @param timeout
	 *            timeout given in ms
	 * @param quitAfterFirstResult
	 *            specifies whether the tests quits after first result or
	 *            continues beyond that
	 */
	public void performTest(final String scenario, final String query, final int timeout,
			final boolean quitAfterFirstResult) {
		// This overload has no catch, so anything the tester throws reaches the caller and the
		// test runner.
		this.tester.performTest(scenario, this.getQueue(), scenario, timeout, quitAfterFirstResult, query);
	}

}
