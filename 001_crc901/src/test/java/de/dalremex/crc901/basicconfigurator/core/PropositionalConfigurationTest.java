package de.dalremex.crc901.basicconfigurator.core;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.BackwardConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.BackwardConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.SingleConfigurationReceiver;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalBackwardResult;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseTerminationEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.request.RequestGUIDGenerator;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.util.List;
import java.util.TimerTask;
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
	 * Once the termination event of its phase has reached the relaxed solver, an E_NF step that
	 * estimates a new rest problem goes on instead of waiting for a propositional run that never
	 * starts.
	 */
	@Test
	public void testNonFunctionalHeuristicAfterTerminationEventGoesOn() throws Exception {
		final SerializationWrapper setting = ConfigurationRun.read("automl1");
		final RequestGUID id = new RequestGUID("Test", 1, "OTFProvider");
		final EventBus bus = new EventBus();
		final BackwardConfigurationPhase phase = new BackwardConfigurationPhaseFactory(ExplorationStrategy.E_NF, true)
				.getPhaseInstance(new CrcRequest(id, setting.getChallengeSet().get(0), null, null, 5000, id), setting.getCompositionDomain(), bus);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		phase.initPhase(result -> {
		}, discovery, new RequestGUIDGenerator("test", true), new TimerTask() {
			@Override
			public void run() {
			}
		}, 0);
		bus.post(new PhaseTerminationEvent(phase));
		final Thread step = new Thread(() -> {
			try {
				phase.nextStep();
			} catch (final InterruptedException e) {
				// ends the step
			}
		});
		step.start();
		step.join(5000);
		final boolean waiting = step.isAlive();
		step.interrupt();
		phase.terminate();
		discovery.shutdown();
		Assert.assertFalse("The step waits for a propositional run that is never started", waiting);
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
