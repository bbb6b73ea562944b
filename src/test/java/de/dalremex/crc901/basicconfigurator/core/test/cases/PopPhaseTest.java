/*
 * Runs the local configurator on several scenarios, with a queue holding one partial order
 * planning phase factory that uses E_FAST exploration. Each test passes a scenario path, an
 * operation or query name, a timeout in milliseconds, and true to stop after the first result.
 * Apart from the phase type, it repeats the backward test, except that the generated set asks for
 * query100 instead of query1. Only testML carries @Test, so it is the only method JUnit 4 runs.
 */
package de.dalremex.crc901.basicconfigurator.core.test.cases;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.pop.PartialOrderPlanningPhaseFactory;

import java.util.LinkedList;
import java.util.Queue;

import org.junit.Test;

/**
 * LocalPopPhaseTest test.
 */
public class PopPhaseTest extends ALocalConfigurationTest {

	/**
	 * Scenarios and operations
	 */
	private static final String MMA_FILE = "scenarios/mma";
	private static final String MMA_OP = "IOrchestrator.planTrip";

	private static final String BOOKSHOP_FILE = "scenarios/bookshop-simple";
	private static final String BOOKSHOP_OP = "q1";

	private static final String VTA_FILE = "scenarios/vta";
	private static final String VTA_OP = "query1";

	private static final String GEN_FILE = "../../CrcBasicConfiguratorTestGenerator/testrsc/generator/gentestset";
	/**
	 * Uses query100 from the generated test set.
	 */
	private static final String GEN_OP = "query100";

	private static final String ML_FILE = "scenarios/automl1";
	private static final String ML_OP = "q1";


	@Override
	public Queue<AbstractConfigurationPhaseFactory<?>> getQueue() {
		final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue = new LinkedList<>();
		// Rebuilt on each getQueue call, so every performTest starts with a fresh factory.
		phaseQueue.add(new PartialOrderPlanningPhaseFactory(ExplorationStrategy.E_FAST, true));

		return phaseQueue;
	}

	/**
	 * Test for Bookshop example
	 */
	public void testBookshop() {
		this.performTest(BOOKSHOP_FILE, BOOKSHOP_OP, 10000, true);
	}

	/**
	 * Test for MMA example
	 */
	public void testMMA() {
		this.performTest(MMA_FILE, MMA_OP, 2000, true);
	}

	/**
	 * Test for ML Module
	 */
	@Test
	public void testML() {
		// The only annotated test; the ML scenario must be configured within 2000 ms.
		this.performTest(ML_FILE, ML_OP, 2000, true);
	}

	/**
	 * Test for GEN example
	 */
	public void testGen() {
		// The generated set is given 300000 ms, five minutes.
		this.performTest(GEN_FILE, GEN_OP, 300000, true);
	}

	/**
	 * Test for currency example test
	 */
	public void testCurrency() {
		this.performTest("scenarios/currency", "query1", 5000, true);
	}

	/**
	 * Test for VTA example
	 */
	public void testVTA() {
		this.performTest(VTA_FILE, VTA_OP, 2000, true);
	}

}
