/*
 * Tests the execution control of phased configuration tasks. The first test drives one backward
 * manager through a waiting start, cancellation, a request timeout, refusal of a query and refusal
 * after shutdown. The second test builds a manager with two counting phases and checks how a
 * queued, paused task runs its phases and when a second request of the same origin is accepted.
 * Each request gets its own GUID, which also serves as its origin, unless an origin is passed
 * explicitly.
 */
package de.dalremex.crc901.basicconfigurator.core;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.adapter.LocalDiscoveryManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfigurationTask.ExecutionState;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.ExplorationStrategy;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.BackwardConfigurationPhaseFactory;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;

public class TaskControlTest {

	/**
	 * A task started in PRESTART waits for start(); with a long step interval a running task ends on
	 * cancel() and on its request's timeout, each time firing its termination event; an own query is
	 * rejected, and after shutdown() a new request is refused.
	 */
	@Test
	public void testTaskControl() throws Exception {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/automl1.testset"));
		final Operation query = setting.getChallengeSet().get(0);
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getBackwardInstance(setting.getCompositionDomain(), true, ExplorationStrategy.E_FAST, true);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		final BlockingQueue<Configuration<Operation>> received = new LinkedBlockingQueue<>();
		try {
			final CountDownLatch started = new CountDownLatch(1);
			// The task waits in PRESTART, and the started latch counts down on its termination
			// event, not on the start itself.
			final PhasedConfigurationTask prestarted = manager.configureStartingInExecutionState(request(1, "OTFProvider", query, 10000), received::add, discovery, ExecutionState.PRESTART,
					started::countDown);
			// While the task waits for start(), no termination may happen within 500 ms and
			// nothing may be delivered.
			Assert.assertFalse(started.await(500, TimeUnit.MILLISECONDS));
			Assert.assertEquals(ExecutionState.PRESTART, prestarted.getExecutionControl().getCurrentState());
			Assert.assertTrue(received.isEmpty());
			prestarted.getExecutionControl().start();
			Assert.assertTrue(started.await(10, TimeUnit.SECONDS));
			Assert.assertEquals(1, received.size());

			// With this step interval a run cannot finish by itself within the test, so the next
			// two tasks end only through cancel() and through their timeout.
			manager.setStepInterval(60000);
			final CountDownLatch canceled = new CountDownLatch(1);
			final PhasedConfigurationTask running = manager.configure(request(2, "OTFProvider", query, 60000), received::add, discovery, canceled::countDown);
			// The 300 ms pause gives the task time to move into RUNNING before it is canceled.
			Thread.sleep(300);
			Assert.assertEquals(ExecutionState.RUNNING, running.getExecutionState());
			running.cancel();
			Assert.assertTrue(canceled.await(5, TimeUnit.SECONDS));

			final CountDownLatch timedOut = new CountDownLatch(1);
			manager.configure(request(3, "OTFProvider", query, 500), received::add, discovery, timedOut::countDown);
			// The request times out after 500 ms, so its termination event must not fire within
			// 300 ms but must fire later.
			Assert.assertFalse(timedOut.await(300, TimeUnit.MILLISECONDS));
			Assert.assertTrue(timedOut.await(5, TimeUnit.SECONDS));

			// A request whose contact is "DefaultConfigurator-Backward" is refused, and configure
			// returns null instead of a task.
			Assert.assertNull(manager.configure(request(4, "DefaultConfigurator-Backward", query, 1000), received::add, discovery));
		} finally {
			manager.shutdown();
			discovery.shutdown();
		}
		// Only the first task delivered a result; the canceled task and the timed-out task
		// delivered none.
		Assert.assertEquals(1, received.size());
		try {
			// After shutdown, configure throws IllegalArgumentException instead of returning a
			// task.
			manager.configure(request(5, "OTFProvider", query, 1000), received::add, discovery);
			Assert.fail("A request after shutdown must be refused");
		} catch (final IllegalArgumentException e) {
			// refused
		}
	}

	/**
	 * One pool thread, one task per origin and a pause after each phase with a solution. A task
	 * queued behind one that waits for start() is started and paused before it runs: it enters its
	 * first phase paused and steps only after proceed(); the phase it enters in the pause after a
	 * solution keeps its time until proceed(). The origin of a task counts only while it runs.
	 */
	@Test
	public void testQueuedTaskStartedAndPaused() throws Exception {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/scenarios/automl1.testset"));
		final Operation query = setting.getChallengeSet().get(0);
		// Phases are recorded in creation order. The test reads entries 2 and 3 as the task's
		// first phase (timeout 300) and second phase (timeout 1000).
		final List<CountingPhase> phases = new CopyOnWriteArrayList<>();
		final Queue<AbstractConfigurationPhaseFactory<?>> phaseQueue = new LinkedList<>();
		phaseQueue.add(counting(300, phases));
		phaseQueue.add(counting(1000, phases));
		// The manager is built directly so that the counting phases replace the usual ones.
		final PhasedConfiguratorManager manager = new PhasedConfiguratorManager("Test", 1, 1, 5, ExecutionState.PAUSED, 1000, TimeUnit.MILLISECONDS, true, 1, phaseQueue,
				setting.getCompositionDomain());
		manager.setStepInterval(10);
		final LocalDiscoveryManager discovery = new LocalDiscoveryManager(setting.getOperationRepository(), "test");
		try {
			final CrcRequest first = request(1, "OTFProvider", query, 20000);
			// This request has its own GUID (number 3) but shares the origin of the first request.
			final CrcRequest sameOrigin = new CrcRequest(new RequestGUID("Test", 3, "OTFProvider"), query, null, null, 20000, first.getOriginRequestGUID());
			final PhasedConfigurationTask blocker = manager.configureStartingInExecutionState(first, c -> {
			}, discovery, ExecutionState.PRESTART, () -> {
			});
			final CountDownLatch ended = new CountDownLatch(1);
			// The task queues behind the blocker, which occupies the pool's only thread, and it is
			// started and then paused before it can run.
			final PhasedConfigurationTask task = manager.configureStartingInExecutionState(request(2, "OTFProvider", query, 20000), c -> {
			}, discovery, ExecutionState.PRESTART, ended::countDown);
			task.getExecutionControl().start();
			task.getExecutionControl().pause();
			await(() -> manager.getTaskByRequest(first) != null);
			// While the blocker holds the origin, a second request from that origin is refused
			// with null.
			Assert.assertNull(manager.configure(sameOrigin, c -> {
			}, discovery));

			// Canceling the blocker frees the thread, so the paused task enters its first phase; a
			// non-null task timeout shows that the phase was entered.
			blocker.cancel();
			await(() -> phases.get(2).getTaskTimeout() != null);
			Assert.assertNotNull(manager.configure(sameOrigin, c -> {
			}, discovery));
			Thread.sleep(500);
			// Half a second is longer than the phase's 300 ms timeout, yet the paused phase has
			// made no step and has not timed out.
			Assert.assertEquals(0, phases.get(2).steps.get());
			Assert.assertFalse(phases.get(2).isTimedOut());

			// proceed() lets the first phase step and find its solution. The pause after that
			// phase means the task enters its second phase paused.
			task.getExecutionControl().proceed();
			await(() -> phases.get(3).getTaskTimeout() != null);
			Assert.assertEquals(ExecutionState.PAUSED, task.getExecutionState());
			// 1500 ms exceeds the second phase's 1000 ms timeout, but its time does not run while
			// the task is paused.
			Thread.sleep(1500);
			Assert.assertFalse(phases.get(3).isTimedOut());
			task.getExecutionControl().proceed();
			Assert.assertTrue(ended.await(5, TimeUnit.SECONDS));
			Assert.assertTrue(phases.get(2).hasSucceeded() && phases.get(3).hasSucceeded());
		} finally {
			manager.shutdown();
			discovery.shutdown();
		}
	}

	/**
	 * Polls up to 100 times at 50 ms intervals, about five seconds in all. The final assertion
	 * fails the test if the condition still does not hold.
	 */
	private static void await(final BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		Assert.assertTrue(condition.getAsBoolean());
	}

	/**
	 * Phases that count their steps, find a solution at each and end with their timeout.
	 */
	private static AbstractConfigurationPhaseFactory<CountingPhase> counting(final long timeout, final List<CountingPhase> created) {
		// Each created phase is appended to the shared list, which lets the test inspect the
		// phases of every task.
		return new AbstractConfigurationPhaseFactory<CountingPhase>() {
			@Override
			public CountingPhase getPhaseInstance(final CrcRequest userQuery, final CompositionDomain compDomain, final EventBus eventBus) {
				final CountingPhase phase = new CountingPhase(userQuery, timeout, compDomain, eventBus);
				created.add(phase);
				return phase;
			}

			@Override
			public Class<CountingPhase> getPhaseClass() {
				return CountingPhase.class;
			}
		};
	}

	/**
	 * Each step counts itself and announces a solution, so the phase never finishes by itself and
	 * always ends through its timeout, having found a solution whenever it made at least one step.
	 */
	private static final class CountingPhase extends AbstractConfigurationPhase {
		private final AtomicInteger steps = new AtomicInteger();

		private CountingPhase(final CrcRequest userQuery, final long timeout, final CompositionDomain compDomain, final EventBus eventBus) {
			// The phase borrows the backward phase factory's focal list configuration.
			super(userQuery, timeout, compDomain, eventBus, BackwardConfigurationPhaseFactory.getRequestFocalListConfig());
		}

		@Override
		public void nextStep() {
			this.steps.incrementAndGet();
			this.announceIdentificationOfSolution();
		}

		@Override
		protected void processDiscoveryResult(final CrcRequest request, final CrcDiscoveryResult result) {
		}

		@Override
		protected void shutdown() {
		}

		@Override
		public String phaseName() {
			return "Counting";
		}
	}

	/**
	 * The GUID serves as both the id and the origin, so requests with different numbers come from
	 * different origins.
	 */
	private static CrcRequest request(final int number, final String contact, final Operation query, final long timeout) {
		final RequestGUID id = new RequestGUID("Test", number, contact);
		return new CrcRequest(id, query, null, null, timeout, id);
	}
}
