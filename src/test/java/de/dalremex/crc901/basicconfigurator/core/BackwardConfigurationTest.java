/*
 * Runs the backward configurator on the automl1 and ocr scenarios through ConfigurationRun and
 * checks the delivered sequential compositions. Each invocation's string form, such as "(x) :=
 * extract(ds);", is matched with a regular expression, so generated variable names are accepted as
 * any word while fixed names like ds, model, d and y must appear as written.
 */
package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.test.util.SolutionListener;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import jaicore.logic.fol.structure.VariableParam;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class BackwardConfigurationTest {

	/**
	 * q1 of automl1 needs a rule and three services: the composition reaches the receiver and the
	 * listeners, applies extract, normalize and trainSVM in this order, and prints; then the task ends.
	 */
	@Test
	public void testBackwardConfigurationDeliversComposition() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("automl1");
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getBackwardInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_FAST, true);
		final SolutionListener listener = new SolutionListener("backward", System.currentTimeMillis());
		manager.registerListener(listener);
		// Blocks until the termination event fires, so every result has been received when the
		// checks below run.
		final List<Configuration<Operation>> received = ConfigurationRun.configure(manager, setting, setting.getChallengeSet().get(0));

		final List<String> invocations = new ArrayList<>();
		// Iterating a SequentialComposition yields its invocations in execution order, which the
		// index-based checks below rely on.
		for (final OperationInvocation invocation : (SequentialComposition) received.get(0)) {
			invocations.add(invocation.toString());
		}
		Assert.assertEquals(3, invocations.size());
		// The output name is generated and may be any word, while the input must be the query's
		// ds.
		Assert.assertTrue(invocations.get(0), invocations.get(0).matches("\\(\\w+\\) := extract\\(ds\\);"));
		Assert.assertTrue(invocations.get(1), invocations.get(1).matches("\\(\\w+\\) := normalize\\(\\w+, ds\\);"));
		// Only the last step's output is fixed: it must be bound to the query's output model.
		Assert.assertTrue(invocations.get(2), invocations.get(2).matches("\\(model\\) := trainSVM\\(\\w+\\);"));
		// The listener must see exactly one solution and must also have recorded the termination
		// statistics.
		Assert.assertEquals(1, listener.getResults().size());
		Assert.assertNotNull(listener.getTerminationStats());
	}

	/**
	 * In ocr, translate's output and the query's output are both named y. Every composition must bind
	 * each output of each invocation, so no service parameter covers a query literal by its name alone.
	 */
	@Test
	public void testEveryOutputIsBoundWhenNamesEqualTheQuery() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("ocr");
		// Breadth-first exploration is used here so that more than one composition can reach the
		// receiver and every one of them is checked.
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getBackwardInstance(setting.getCompositionDomain(), false, ExplorationStrategy.E_BFS, true);
		final List<Configuration<Operation>> received = ConfigurationRun.configure(manager, setting, setting.getChallengeSet().get(0));

		Assert.assertFalse(received.isEmpty());
		boolean translated = false;
		for (final Configuration<Operation> composition : received) {
			OperationInvocation last = null;
			for (final OperationInvocation invocation : (SequentialComposition) composition) {
				for (final VariableParam output : invocation.getOperation().getOutputParameters()) {
					// A missing entry in the output mapping means that output of the invocation is
					// left unbound.
					Assert.assertNotNull(invocation.getOperation().getName() + " leaves " + output + " unbound", invocation.getOutputMapping().get(output));
				}
				last = invocation;
			}
			// The |= means only one delivered composition has to end with translate writing y from
			// an intermediate value and d.
			translated |= last.toString().matches("\\(y\\) := translate\\(\\w+, d\\);");
		}
		Assert.assertTrue(translated);
	}
}
