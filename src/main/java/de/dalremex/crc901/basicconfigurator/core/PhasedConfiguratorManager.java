package de.dalremex.crc901.basicconfigurator.core;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfigurationTask.ExecutionState;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalSearchNode;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationframework.TerminationEvent;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.request.RequestGUIDGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The configuration manager is the entry point for configuration queries. A
 * configuration manager has a specific queue of configuration phases. Each new
 * configuration request is transformed into a task for this queue of phases.
 *
 */
public class PhasedConfiguratorManager implements
Configurator<Operation, Configuration<Operation>, CrcRequest, CrcRequest, CrcDiscoveryResult> {
	/**
	 * Class-specific logging facility.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PhasedConfiguratorManager.class);

	/**
	 * Task server managed by the configuration manager, cf.
	 * {@link ThreadPoolExecutor}.
	 *
	 */
	private final class Server extends ThreadPoolExecutor {
		/**
		 * Create new instance of Server; use the configuration parameters of
		 * {@link ThreadPoolExecutor}.
		 *
		 * @param corePoolSize
		 * @param maximumPoolSize
		 * @param keepAliveTime
		 * @param unit
		 * @param queueSize
		 *            Size of the task queue.
		 */
		public Server(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime, final TimeUnit unit,
				final int queueSize) {
			// The bounded queue decides growth. Up to corePoolSize threads run first, then tasks
			// wait in the queue. Only once it is full do extra threads start, up to
			// maximumPoolSize. After that the rejection handler set in the constructor runs.
			// ArrayBlockingQueue throws IllegalArgumentException for a queueSize below 1.
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new ArrayBlockingQueue<Runnable>(queueSize));
		}

		/**
		 * Set the initial priority of the thread, save the request's
		 * origin-request and register the task at the configuration manager.
		 *
		 * {@inheritDoc}
		 */
		@Override
		protected final void beforeExecute(final Thread t, final Runnable r) {
			// Every Runnable reaching this executor must be a PhasedConfigurationTask, as the
			// configure methods submit; anything else fails here with a ClassCastException.
			PhasedConfigurationTask task = (PhasedConfigurationTask) r;
			super.beforeExecute(t, r);
			// The origin is recorded when a task starts, not when it is submitted, so queued tasks
			// do not yet count toward numTasksPerOriginRequest. afterExecute removes it again, so
			// the count covers the running tasks of that origin.
			PhasedConfiguratorManager.this.processedOriginRequests.add(task.getConfigurationRequest().getOriginRequestGUID());

			// Filled only when the task starts, so getTaskByRequest cannot see queued tasks;
			// eventTaskTimeout removes the entry again.
			PhasedConfiguratorManager.this.processingTaskMap.put(task.getConfigurationRequest(), task);
			// Pool threads are reused, so each task sets the priority again. It must lie in 1 to
			// 10 (Thread.MIN_PRIORITY to MAX_PRIORITY) or setPriority throws
			// IllegalArgumentException.
			t.setPriority(task.getPriority());
		}

		/**
		 * Removes the origin recorded in beforeExecute once the task has ended.
		 *
		 * {@inheritDoc}
		 */
		@Override
		protected final void afterExecute(final Runnable r, final Throwable t) {
			super.afterExecute(r, t);
			PhasedConfiguratorManager.this.processedOriginRequests.remove(((PhasedConfigurationTask) r).getConfigurationRequest().getOriginRequestGUID());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected final void terminated() {
			// Called once, after shutdown has finished and all worker threads have ended.
			super.terminated();
			LOGGER.info("Thread server of configuration manager terminated!");
		}
	}

	/**
	 * Indicates if the configuration manager should process a request.
	 */
	private boolean active = true;

	/**
	 * Task server managed by the configuration manager. The actual work of a
	 * configuration manager is done by dedicated Runnables (configuration
	 * tasks). The server is used to schedule and handles concurrency of the
	 * tasks.
	 */
	private final ThreadPoolExecutor executor;

	/**
	 * Manages the GUIDs of this configuration manager, cf.
	 * {@link RequestGUIDGenerator}.
	 */
	private final RequestGUIDGenerator guidGenerator;

	/**
	 * Identifier of the device that uses the configuration manager; used to
	 * reject own queries and to generate request GUIDs.
	 */
	private final String contactGUID;

	/**
	 * Collection of origin-requests for which configuration tasks are
	 * executed by the manager.
	 */
	private List<RequestGUID> processedOriginRequests;

	/**
	 * Maximum number of configuration tasks per origin-request.
	 */
	private int numTasksPerOriginRequest;

	/**
	 * Step interval passed to new configuration tasks, cf.
	 * {@link PhasedConfigurationTask}.
	 */
	private int stepInterval = 0;

	/**
	 * State a task switches to after one of its phases has found a solution,
	 * cf. {@link PhasedConfigurationTask} and {@link ExecutionState}.
	 */
	private ExecutionState switchToStateAfterPhaseHasFoundASolution;

	/**
	 * Timer that manages the timeout of the configuration tasks. After the
	 * timeout for a task specified in the request is reached, the timer
	 * triggers the timeout event of the task.
	 */
	private final Timer timeoutHandler = new Timer("PhasedConfiguratorManager TimeoutHandler", true);

	/**
	 * Queue of different types of phase factories used by the configuration
	 * manager within its configuration tasks.
	 */
	private final Queue<AbstractConfigurationPhaseFactory<?>> phaseFactoryQueue;

	/**
	 * Collection of phase factories used for new tasks, cf.
	 * {@link #getActivePhaseQueue()}.
	 */
	private final Set<AbstractConfigurationPhaseFactory<?>> activePhases;

	/**
	 * Registry that contains the tasks that are being processed for each
	 * current configuration request.
	 */
	private final Map<CrcRequest, PhasedConfigurationTask> processingTaskMap = Collections.synchronizedMap(new HashMap<CrcRequest, PhasedConfigurationTask>());

	/**
	 * Guava {@link EventBus} used for reporting changes to the
	 * {@link PhasedConfigurationTask}s.
	 */
	private final EventBus eventBus = new EventBus();

	/**
	 * {@link CompositionDomain} used by the configuration manager.
	 */
	private final CompositionDomain compDomain;

	/**
	 * Creates a PhasedConfigurationManager which handles the incoming
	 * CRCRequests and creates one PhasedConfigurationTask for every request. If
	 * more than the allowed amount of requests with the same origin request
	 * are coming in, the CRCRequest will be dropped. Every task has a timeout,
	 * which is provided by the CRCRequest.
	 *
	 * @param pContactGUID
	 *            device's identifier of the the configuration manager
	 * @param corePoolSize
	 *            Minimal size of the pooled threads. These configuration
	 *            threads will not idle out if the thread count lies
	 *            underneath this number, cf. {@link ThreadPoolExecutor}.
	 * @param maximumPoolSize
	 *            Maximum size of the pooled threads, cf.
	 *            {@link ThreadPoolExecutor}.
	 * @param queueSize
	 *            The size of the task queue of the executor.
	 * @param pSwitchToStateAfterPhaseHasFoundASolution
	 *            State a task switches to after a phase has found a solution,
	 *            e.g. RUNNING or TERMINATED.
	 * @param keepAliveTime
	 *            the maximum time that excess idle threads will wait for new
	 *            tasks before terminating.
	 * @param unit
	 *            the time unit for the keepAliveTime argument
	 * @param prestartCoreThreads
	 *            Indicate if all core threads should be started immediately
	 *            (true) or only when a request comes in (false).
	 * @param pNumTasksPerOriginRequest
	 *            the number of tasks, that are allowed for a single origin
	 *            request. A value of 1 will reject all requests that have an
	 *            origin-request already being computed. A value greater than 1
	 *            allows multiple requests to operate on the same origin
	 *            request.
	 * @param pPhaseFactoryQueue
	 *            A {@link Queue} of {@link AbstractConfigurationPhaseFactory
	 *            phase factories} used to create the phases for the new
	 *            configuration tasks.
	 * @param compDomain
	 *            {@link CompositionDomain} used by the configuration manager
	 */
	public PhasedConfiguratorManager(final String pContactGUID, final int corePoolSize, final int maximumPoolSize, final int queueSize,
			final ExecutionState pSwitchToStateAfterPhaseHasFoundASolution, final long keepAliveTime, final TimeUnit unit,
			final boolean prestartCoreThreads, final int pNumTasksPerOriginRequest, final Queue<AbstractConfigurationPhaseFactory<?>> pPhaseFactoryQueue,
			final CompositionDomain compDomain) {
		// Server is an inner class bound to this manager, because beforeExecute writes into this
		// manager's collections.
		this.executor = new Server(corePoolSize, maximumPoolSize, keepAliveTime, unit, queueSize);
		this.contactGUID = pContactGUID;
		// The generator is built from the same contact GUID that the own-query check in
		// configureStartingInExecutionState compares against.
		this.guidGenerator = new RequestGUIDGenerator(this.contactGUID, true);
		this.phaseFactoryQueue = pPhaseFactoryQueue;
		// All factories start active. getActivePhaseQueue filters by this set but keeps the order
		// of phaseFactoryQueue.
		this.activePhases = new HashSet<>(this.phaseFactoryQueue);
		this.compDomain = compDomain;

		// This replaces the default abort policy. As a result execute() no longer throws on a full
		// queue or after shutdown; the task is only logged, and callers still get it back with its
		// timeout already scheduled.
		this.executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
				PhasedConfigurationTask task = (PhasedConfigurationTask) r;
				// After shutdownNow rejections are expected. Otherwise the pool is at
				// maximumPoolSize with a full queue.
				if (executor.isShutdown()) {
					LOGGER.info(
							"Query " + task.getConfigurationRequest().getGUID().getRequestIID() + " was rejected, because the configurator is shut down.");
				} else {
					LOGGER.warn("Query {} was rejected, because the working queue is full!", task.getConfigurationRequest().getGUID().getRequestIID());
				}
			}
		});

		// Set before prestartAllCoreThreads below, so prestarted core threads already get these
		// names and this group.
		this.executor.setThreadFactory(new ThreadFactory() {
			private final ThreadGroup group = new ThreadGroup("ConfigurationThreads");
			private int numThreads = 0;

			@Override
			public Thread newThread(final Runnable r) {
				// Numbers run 0, 1, 2, ... for each manager and never restart, even when idle
				// threads time out and are replaced.
				return new Thread(this.group, r, "ConfigurationThread-" + pContactGUID + "-" + this.numThreads++);
			}
		});
		if (prestartCoreThreads) {
			this.executor.prestartAllCoreThreads();
		}

		// Used only as a List for counting; order does not matter. Pool threads change it while
		// the configure methods count over it, so iteration works on a snapshot.
		this.processedOriginRequests = new CopyOnWriteArrayList<>();
		this.numTasksPerOriginRequest = pNumTasksPerOriginRequest;
		this.switchToStateAfterPhaseHasFoundASolution = pSwitchToStateAfterPhaseHasFoundASolution;
	}

	/**
	 * Register listener to task events.
	 *
	 * @param listener
	 */
	public void registerListener(final Object listener) {
		this.eventBus.register(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final PhasedConfigurationTask configure(final CrcRequest configurationRequest,
			final ConfigurationReceiver<Configuration<Operation>> resultReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter, final TerminationEvent pTerminationEvent) {
		return this.configureStartingInExecutionState(configurationRequest, resultReceiver, discoveryAdapter, ExecutionState.RUNNING, pTerminationEvent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final PhasedConfigurationTask configure(final CrcRequest configurationRequest,
			final ConfigurationReceiver<Configuration<Operation>> resultReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter) {
		// A no-op termination event for callers that supply none.
		return this.configureStartingInExecutionState(configurationRequest, resultReceiver, discoveryAdapter, ExecutionState.RUNNING, () -> {
			return;
		});
	}

	/**
	 * Creates a configuration task for the request with the active phases,
	 * starting in the given execution state, and schedules it for execution.
	 * Returns null if the request was rejected.
	 */
	public final synchronized PhasedConfigurationTask configureStartingInExecutionState(final CrcRequest configurationRequest,
			final ConfigurationReceiver<Configuration<Operation>> resultReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter, final ExecutionState initialState,
			final TerminationEvent pTerminationEvent) {
		// Checked first, so after shutdown() callers get an exception instead of a null return.
		this.throwExceptionOnRequestAfterShutdown();
		if (discoveryAdapter == null) {
			throw new NullPointerException("The discovery adapter has to be set before configuration!");
		}
		if (this.compDomain == null) {
			throw new NullPointerException("The composition domain has to be set before configuration!");
		}

		// Don't accept own queries.
		if (configurationRequest.getGUID().getContactGUID().equals(this.contactGUID)) {
			// Own queries return null without scheduling a task or timeout; configureLocally does
			// not apply this check.
			LOGGER.info("Rejected query " + configurationRequest.getGUID() + ", because it was sent by myself.");
			return null;
		}

		// Don't accept duplicate queries.
		int numTasksOfOriginRequest = 0;
		// Counts recorded tasks of the same origin and rejects once the count reaches the limit.
		// With a limit of 1, the first match gives 1 >= 1 and rejects. With 2, one earlier task
		// passes and a second rejects. With Integer.MAX_VALUE, as the factory passes, nothing is
		// rejected here.
		for (RequestGUID processedOriginRequest : this.processedOriginRequests) {
			if (processedOriginRequest.equals(configurationRequest.getOriginRequestGUID())) {
				numTasksOfOriginRequest++;
				if (numTasksOfOriginRequest >= this.numTasksPerOriginRequest) {
					LOGGER.info("Rejected query " + configurationRequest.getGUID() + ", because " + numTasksOfOriginRequest
							+ " tasks are already running on its origin request.");
					return null;
				}
			}
		}

		// TODO Implement actual prioritization
		// Every task currently gets the same fixed priority.
		int priority = Thread.NORM_PRIORITY;

		// getActivePhaseQueue builds a new queue, so a task consuming it leaves the manager's
		// factory queue intact.
		final PhasedConfigurationTask configurationTask = new PhasedConfigurationTask(configurationRequest, this.compDomain, this.guidGenerator,
				discoveryAdapter, resultReceiver, priority, this.getActivePhaseQueue(), this.switchToStateAfterPhaseHasFoundASolution, this.timeoutHandler,
				this.stepInterval, this.eventBus, initialState, pTerminationEvent);
		TimerTask taskTimeout = new TaskTimerTask(configurationTask);
		// The timeout is scheduled before execute, so it fires even while the task waits in the
		// queue or after it was rejected. Timer.schedule takes the value as milliseconds and
		// throws IllegalArgumentException if it is negative.
		this.timeoutHandler.schedule(taskTimeout, configurationRequest.getTimeout());
		configurationTask.setTimeout(taskTimeout);

		// Actually perform the configuration task
		this.executor.execute(configurationTask);
		// Returned even if the executor rejected the task, because the rejection handler only
		// logs.
		return configurationTask;
	}

	/**
	 * Configures a request locally: own requests are accepted, the shutdown
	 * state is not checked and the full phase queue is used.
	 *
	 */
	public final synchronized PhasedConfigurationTask configureLocally(final CrcRequest configurationRequest,
			final ConfigurationReceiver<Configuration<Operation>> resultReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter, final TerminationEvent pTerminationEvent) {
		if (discoveryAdapter == null) {
			throw new NullPointerException("The discovery adapter has to be set before configuration!");
		}
		if (this.compDomain == null) {
			throw new NullPointerException("The composition domain has to be set before configuration!");
		}

		// Don't accept duplicate queries.
		int numTasksOfOriginRequest = 0;
		for (RequestGUID processedOriginRequest : this.processedOriginRequests) {
			if (processedOriginRequest.equals(configurationRequest.getOriginRequestGUID())) {
				numTasksOfOriginRequest++;
				if (numTasksOfOriginRequest >= this.numTasksPerOriginRequest) {
					LOGGER.info("Rejected query " + configurationRequest.getGUID() + ", because " + numTasksOfOriginRequest
							+ " tasks are already running on its origin request.");
					return null;
				}
			}
		}

		// TODO Implement actual prioritization
		// Every task currently gets the same fixed priority.
		int priority = Thread.NORM_PRIORITY;

		// Passes phaseFactoryQueue itself instead of a filtered copy, so the task gets every
		// factory and shares the manager's queue instance.
		final PhasedConfigurationTask configurationTask = new PhasedConfigurationTask(configurationRequest, this.compDomain, this.guidGenerator,
				discoveryAdapter, resultReceiver, priority, this.phaseFactoryQueue, this.switchToStateAfterPhaseHasFoundASolution, this.timeoutHandler,
				this.stepInterval, this.eventBus, ExecutionState.RUNNING, pTerminationEvent);
		// Process task timeouts
		TimerTask taskTimeout = new TaskTimerTask(configurationTask);
		// No shutdown check happens here. If shutdown() has already cancelled the timer, schedule
		// throws IllegalStateException.
		this.timeoutHandler.schedule(taskTimeout, configurationRequest.getTimeout());
		configurationTask.setTimeout(taskTimeout);

		// Actually perform the configuration task
		this.executor.execute(configurationTask);
		return configurationTask;
	}

	/**
	 * Creates a configuration task with the full phase queue on the given
	 * composition domain that terminates after the first solution, and
	 * schedules it for execution.
	 *
	 * @param configurationRequest
	 *            the request to configure
	 * @param resultReceiver
	 *            receiver of the found configurations
	 * @param discoveryAdapter
	 *            discoveryAdapter to handle discovery-requests
	 * @param compDomain
	 *            composition domain used by the task
	 * @param g
	 *            path cost function (not used by this method)
	 * @param h
	 *            heuristic function (not used by this method)
	 * @param tiebraker
	 *            tie breaker (not used by this method)
	 * @param pTerminationEvent
	 */
	public final synchronized PhasedConfigurationTask configurePropositionally(final CrcRequest configurationRequest,
			final ConfigurationReceiver<Configuration<Operation>> resultReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter, final CompositionDomain compDomain,
			final AStarConfigurationPhase.WeightFunction<PropositionalSearchNode> g, final AStarConfigurationPhase.WeightFunction<PropositionalSearchNode> h,
			final AStarConfigurationPhase.TieBraker<PropositionalSearchNode> tiebraker, final TerminationEvent pTerminationEvent) {
		// Unlike the other configure methods, there is no null check, own-query check or origin
		// limit here, and the composition domain comes from the parameter, not the manager.
		this.throwExceptionOnRequestAfterShutdown();
		// TODO Implement actual prioritization
		// Every task currently gets the same fixed priority.
		int priority = Thread.NORM_PRIORITY;

		// Always passes TERMINATED as the state after a solution, whatever the manager was
		// configured with.
		final PhasedConfigurationTask configurationTask = new PhasedConfigurationTask(configurationRequest, compDomain, this.guidGenerator, discoveryAdapter,
				resultReceiver, priority, this.phaseFactoryQueue, ExecutionState.TERMINATED, this.timeoutHandler, this.stepInterval, this.eventBus,
				ExecutionState.RUNNING, pTerminationEvent);
		LOGGER.info("Created ConfigurationTask {} for request {}", configurationTask, configurationRequest.getGUID());
		// Process task timeouts
		TimerTask taskTimeout = new TaskTimerTask(configurationTask);
		this.timeoutHandler.schedule(taskTimeout, configurationRequest.getTimeout());
		configurationTask.setTimeout(taskTimeout);

		this.executor.execute(configurationTask);
		return configurationTask;
	}

	/**
	 * Returns the {@link CompositionDomain} used by the
	 * configuration manager.
	 *
	 * @return {@link CompositionDomain}.
	 */
	public final CompositionDomain getCompositionDomain() {
		return this.compDomain;
	}

	/**
	 * Returns null for requests whose task has not started yet or has timed out, because the map
	 * is filled in beforeExecute and cleared in eventTaskTimeout.
	 */
	public final PhasedConfigurationTask getTaskByRequest(final CrcRequest request) {
		return this.processingTaskMap.get(request);
	}

	/**
	 * The value is handed to each task at creation, so only tasks created afterwards see the
	 * change.
	 */
	public final void setStepInterval(final int newStepInterval) {
		this.stepInterval = newStepInterval;
	}

	/**
	 * Creates a new queue of the active phase factories for new tasks.
	 *
	 * @return A new queue containing the active phase factories in queue order.
	 */
	public final Queue<AbstractConfigurationPhaseFactory<?>> getActivePhaseQueue() {
		Queue<AbstractConfigurationPhaseFactory<?>> queue = new LinkedList<>();
		// Walks the queue rather than the set, so the returned order follows phaseFactoryQueue. A
		// factory listed twice appears twice.
		for (AbstractConfigurationPhaseFactory<?> phaseFactory : this.phaseFactoryQueue) {
			if (this.activePhases.contains(phaseFactory)) {
				queue.add(phaseFactory);
			}
		}
		return queue;
	}

	/**
	 * Timer used for timeouts, cf. {@link TimerTask}.
	 */
	private final class TaskTimerTask extends TimerTask {
		/**
		 * Task to be managed by the Timer.
		 */
		private final PhasedConfigurationTask task;

		/**
		 * Create new instance of TaskTimerTask.
		 *
		 * @param pTask
		 */
		private TaskTimerTask(final PhasedConfigurationTask pTask) {
			this.task = pTask;
		}

		/**
		 * Called by the timer to signal the timeout and fire a corresponding
		 * event.
		 *
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// Runs on the timer's daemon thread, not on a pool thread.
			PhasedConfiguratorManager.this.eventTaskTimeout(this.task);
		}
	}

	/**
	 * Prevent further configuration runs after the configuration manager was
	 * shutdown.
	 */
	private void throwExceptionOnRequestAfterShutdown() {
		if (!this.active) {
			// Callers see IllegalArgumentException once shutdown() has run.
			throw new IllegalArgumentException("Configurator has already been shutdown and cannot process any more results!");
		}
	}

	/**
	 * Shuts down the executor, interrupting running tasks and discarding
	 * waiting ones, waits up to three seconds for its termination and then
	 * cancels the timeout timer, cf. {@link ThreadPoolExecutor#shutdownNow()}.
	 *
	 */
	public synchronized void shutdown() {
		LOGGER.info("Received shutdown signal.");
		// Cleared first; shutdown is synchronized like the configure methods, so later configure
		// calls see the flag and throw.
		this.active = false;
		this.executor.shutdownNow();
		try {
			// Waits at most 3000 ms. Tasks that ignore interruption may keep running past this
			// point.
			if (!this.executor.awaitTermination(3000, TimeUnit.MILLISECONDS)) {
				LOGGER.warn("Waiting for executor to shutdown timed out.");
			}
			// Cancelled only after the wait, so timeouts can still fire while tasks wind down.
			this.timeoutHandler.cancel();
		} catch (InterruptedException e) {
			LOGGER.error("Configuration manager interrupted during shutdown", e);
			this.timeoutHandler.cancel();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Handle timeout of a configuration task by the configuration manager by
	 * removing it from the processing tasks and triggering an event on the
	 * task, cf. {@link PhasedConfigurationTask#eventTaskTimeout}.
	 *
	 * @param task
	 */
	private void eventTaskTimeout(final PhasedConfigurationTask task) {
		LOGGER.info("Task {} in state {} timed out! Triggering timeout event on task.", task, task.getExecutionState());
		// Removing the entry first makes getTaskByRequest return null from now on; what a timeout
		// means is left to the task.
		this.processingTaskMap.remove(task.getConfigurationRequest());
		task.eventTaskTimeout();
	}
}
