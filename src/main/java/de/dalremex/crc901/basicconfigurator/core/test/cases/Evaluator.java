/*
 * Reads its settings from a properties file, parses a testset scenario, and picks one named query.
 * It then runs that query through either a partial-order-planning or a backward configurator,
 * using the chosen exploration strategy and pruning flag. Results go to print as they arrive. The
 * main thread waits on a latch that only the termination callback counts down, and shuts
 * everything down afterwards.
 */
package de.dalremex.crc901.basicconfigurator.core.test.cases;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManagerFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * The example run: configures a query of a scenario with the manager that an evaluator properties
 * file names, and prints each composition found, one invocation a line.
 */
public final class Evaluator {

	/**
	 * Time in ms the configuration of the query may take.
	 */
	private static final long TIMEOUT = 10000;

	private Evaluator() {
	}

	/**
	 * @param args
	 *            the evaluator properties file, the .testset scenario and the name of the query
	 */
	public static void main(final String[] args) throws IOException, InterruptedException {
		final Properties properties = new Properties();
		// The properties file is args[0]; try-with-resources closes the reader even when loading
		// fails.
		try (Reader reader = new FileReader(args[0])) {
			properties.load(reader);
		}
		final EvaluatorConfiguration configuration = new EvaluatorConfiguration(properties);
		final SerializationWrapper setting;
		try (Reader reader = new FileReader(args[1])) {
			// The scenario in args[1] is parsed by the parser registered under the name "testset".
			setting = SettingIORegistry.getInstance().getParser("testset").parse(reader);
		}
		// The first query in challenge-set order whose name equals args[2] wins; if none matches,
		// an IllegalArgumentException names both the query and the file.
		final Operation query = setting.getChallengeSet().stream().filter(op -> op.getName().equals(args[2])).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Query " + args[2] + " not found in " + args[1]));

		final ExplorationStrategy strategy;
		// FAST maps to E_FAST and NF to E_NF; any other heuristic falls through to breadth-first
		// E_BFS.
		switch (configuration.getHeuristic()) {
		case FAST:
			strategy = ExplorationStrategy.E_FAST;
			break;
		case NF:
			strategy = ExplorationStrategy.E_NF;
			break;
		default:
			strategy = ExplorationStrategy.E_BFS;
		}
		final PhasedConfiguratorManagerFactory factory = PhasedConfiguratorManagerFactory.getInstance();
		// Every algorithm other than POP gets the backward instance.
		final PhasedConfiguratorManager manager = configuration.getAlgorithm() == EvaluatorConfiguration.Algorithm.POP
				? factory.getPartialOrderPlanningInstance(setting.getCompositionDomain(), configuration.isQuitAfterFirstSolution(), strategy, configuration.isPruning())
				: factory.getBackwardInstance(setting.getCompositionDomain(), configuration.isQuitAfterFirstSolution(), strategy, configuration.isPruning());
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "Evaluator");

		// A single count, released by the termination callback below, so await returns only after
		// the configuration has ended.
		final CountDownLatch terminated = new CountDownLatch(1);
		final RequestGUID id = new RequestGUID("Evaluator", 1, "Evaluator");
		// The same id serves as the request's own and parent GUID, domain and matching
		// specification are passed as null, and TIMEOUT bounds the run.
		manager.configure(new CrcRequest(id, query, null, null, TIMEOUT, id), Evaluator::print, discovery, terminated::countDown);
		terminated.await();
		// The manager and discovery are shut down only after termination, so a running search is
		// never cut short here.
		manager.shutdown();
		discovery.shutdown();
	}

	/**
	 * Each composition must be a SequentialComposition; any other Configuration type makes the
	 * cast throw ClassCastException.
	 */
	private static void print(final Configuration<Operation> composition) {
		System.out.println("Composition (" + composition.getRealizedComponent().getNonFunctionalRequirements() + "):");
		for (final OperationInvocation invocation : (SequentialComposition) composition) {
			System.out.println(invocation);
		}
	}
}
