package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.SingleConfigurationReceiver;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalBackwardResult;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Assert;
import org.junit.Test;

public class PropositionalConfigurationTest {

	/**
	 * q2 of automl1 asks for normalized features: normalize (cost 3) after extract (cost 2), two
	 * steps that cost 5.
	 */
	@Test
	public void testPropositionalResultCostsItsServices() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("automl1");
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getPropositionalInstance(setting.getCompositionDomain(), true);
		final List<Configuration<Operation>> received = ConfigurationRun.configure(manager, setting, setting.getChallengeSet().get(1));

		final PropositionalBackwardResult result = (PropositionalBackwardResult) received.get(0);
		Assert.assertEquals(setting.getCompositionDomain().getNFModule().newVector(5), result.getRealizedComponent().getNonFunctionalRequirements());
		Assert.assertEquals(2, result.getEdgeCount());
	}

	/**
	 * With E_NF the backward search estimates the cost of each rest problem with propositional runs,
	 * and still composes q1 of automl1.
	 */
	@Test
	public void testBackwardWithNonFunctionalHeuristicComposes() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("automl1");
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getBackwardInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_NF, true);
		final List<Configuration<Operation>> received = ConfigurationRun.configure(manager, setting, setting.getChallengeSet().get(0));

		Assert.assertEquals("extract => normalize => trainSVM", ((SequentialComposition) received.get(0)).toString());
	}

	/**
	 * The receiver through which the relaxed solver reads a propositional result: a timed get
	 * without a result times out, and a received result is returned by every get.
	 */
	@Test(timeout = 5000)
	public void testReceiverTimesOutAndReturnsItsResultToEveryGet() throws Exception {
		final SingleConfigurationReceiver<Configuration<Operation>> receiver = new SingleConfigurationReceiver<>();
		try {
			receiver.get(10, TimeUnit.MILLISECONDS);
			Assert.fail("A timed get without a result must time out");
		} catch (final TimeoutException e) {
			// timed out
		}
		final Configuration<Operation> result = new SequentialComposition(ConfigurationRun.read("automl1").getCompositionDomain());
		receiver.receiveConfigurationResult(result);
		Assert.assertSame(result, receiver.get());
		Assert.assertSame(result, receiver.get());
	}
}
