/*
 * Runs the pattern phase alone on the vta scenario and takes the first complex composition
 * delivered. It checks that the root branches on hasDiscount, with each case booking through the
 * matching service. It then checks that every non-daemon thread started after the snapshot has
 * ended within five seconds.
 */
package de.dalremex.crc901.basicconfigurator.core;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.BranchingCompositionNode;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.NonSequentialComposition;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.NonSequentialCompositionNode;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.PatternConfigurationPhase.ConfigurationResultSetting;
import de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern.PatternConfigurationPhaseFactory;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class PatternConfigurationTest {

	/**
	 * Only valid for a node whose component is an OperationInvocation. It returns the name of the
	 * operation invoked there.
	 */
	private static String operationOf(final NonSequentialCompositionNode node) {
		return ((OperationInvocation) node.getCompositionComponent()).getOperation().getName();
	}

	/**
	 * Daemon threads are left out, so only threads that would keep the JVM alive are compared.
	 */
	private static Set<Thread> liveThreads() {
		final Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
		threads.removeIf(Thread::isDaemon);
		return threads;
	}

	/**
	 * query1 of vta branches on hasDiscount: the complex composition books through the discount
	 * service in the case with discount and through the regular one in the other case; afterwards no
	 * thread that the configuration started is left.
	 */
	@Test
	public void testComplexCompositionBranchesOnInterpretedLiteral() throws Exception {
		// The snapshot is taken before the scenario is read, so any thread started by reading or
		// by the configuration counts as left over.
		final Set<Thread> threadsBefore = liveThreads();
		final SerializationWrapper setting = ConfigurationRun.read("vta");
		final PatternConfigurationPhaseFactory factory = new PatternConfigurationPhaseFactory();
		factory.setResultSetting(ConfigurationResultSetting.COMPLEX_SOLUTION_ONLY);
		final Queue<AbstractConfigurationPhaseFactory<?>> queue = new LinkedList<>();
		queue.add(factory);
		// The queue holds a single factory, so the pattern phase is the only phase the manager
		// runs.
		final PhasedConfiguratorManager manager = PhasedConfiguratorManagerFactory.getInstance().getInstanceWithQueue("Pattern", queue, setting.getCompositionDomain(), true);

		final NonSequentialCompositionNode root = ((NonSequentialComposition) ConfigurationRun.configure(manager, setting, setting.getChallengeSet().get(0)).get(0)).getRoot();
		final BranchingCompositionNode branch = (BranchingCompositionNode) root.getCompositionComponent();
		final List<NonSequentialCompositionNode> cases = root.getChildComponentList();
		Assert.assertEquals("hasDiscount", branch.getCondition().getPropertyName());
		Assert.assertEquals(2, cases.size());
		// The first child is the case in which the condition holds as written. For a condition
		// "!hasDiscount" the discount case is therefore the second child, and for "hasDiscount" it
		// is the first.
		final String discountCase = branch.getCondition().isNegated() ? operationOf(cases.get(1)) : operationOf(cases.get(0));
		final String otherCase = branch.getCondition().isNegated() ? operationOf(cases.get(0)) : operationOf(cases.get(1));
		Assert.assertEquals("bookWithDiscount", discountCase);
		Assert.assertEquals("bookRegular", otherCase);

		// Threads may still be winding down after shutdown, so the check polls every 100 ms for up
		// to 5000 ms before failing with the names of the threads that remain.
		final long deadline = System.currentTimeMillis() + 5000;
		Set<Thread> started = liveThreads();
		started.removeAll(threadsBefore);
		while (!started.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			started = liveThreads();
			started.removeAll(threadsBefore);
		}
		Assert.assertTrue("left running: " + started, started.isEmpty());
	}
}
