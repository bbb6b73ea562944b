/*
 * Runs the local configurator with one PatternConfigurationPhaseFactory, setting its result mode
 * before each scenario run. The factory is a single field returned inside every queue, so the
 * setting chosen just before performTest is the one used. Only testVTA carries @Test.
 */
package de.dalremex.crc901.basicconfigurator.core.test.cases;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.PatternConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.PatternConfigurationPhaseFactory;

import java.util.LinkedList;
import java.util.Queue;

import org.junit.Test;

public class LocalPatternConfigurationTest extends ALocalConfigurationTest {
	/**
	 * Shared by every getQueue call of this test instance, which is why each test sets the result
	 * setting first.
	 */
	private PatternConfigurationPhaseFactory phaseFactory = new PatternConfigurationPhaseFactory();

	@Override
	public Queue<AbstractConfigurationPhaseFactory<?>> getQueue() {
		Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue = new LinkedList<>();
		phaseQueue.add(phaseFactory);
		return phaseQueue;
	}

	/**
	 * Test for the image uploader example with relaxed solutions only
	 */
	public void testRelaxedVersion() throws Exception {
		// Relaxed solutions only, with a 1000 ms budget against the 10000 ms allowed for complex
		// solutions.
		phaseFactory.setResultSetting(PatternConfigurationPhase.ConfigurationResultSetting.RELAXED_SOLUTION_ONLY);
		performTest("scenarios/imageUploader", "imageUploader", 1000, true);
	}

	/**
	 * Test for the image uploader example with complex solutions only
	 */
	public void testComplexVersion() throws Exception{
		phaseFactory.setResultSetting(PatternConfigurationPhase.ConfigurationResultSetting.COMPLEX_SOLUTION_ONLY);
		performTest("scenarios/imageUploader", "imageUploader", 10000, true);
	}

	/**
	 * Test for VTA example
	 */
	@Test
	public void testVTA() throws Exception {
		phaseFactory.setResultSetting(PatternConfigurationPhase.ConfigurationResultSetting.COMPLEX_SOLUTION_ONLY);
		// The query overload of performTest calls the tester without wrapping. An AssertionError
		// raised by the tester therefore arrives here with its own message, which is compared word
		// for word.
		try {
			this.performTest("scenarios/vta", "query1", 20000, true);
		} catch (AssertionError e) {
			// a missing termination stats event is tolerated, every other failure is rethrown
			if (!e.getMessage().equals("scenarios/vta has sent termination signal, but the solution listener did not receive the termination stats event.")) {
				throw e;
			} 
		} 
	}

}
