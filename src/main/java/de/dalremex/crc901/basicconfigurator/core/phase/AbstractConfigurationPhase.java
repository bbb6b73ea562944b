/*
 * Runs one configuration phase by dispatching discovery requests for a user query and feeding
 * their results to a subclass. Subclasses queue requests with sendRequest. updateWaitingList moves
 * them into a bounded time frame and starts discovery through the adapter, whose callback puts
 * results on a blocking queue. Three processor threads drain that queue into
 * processDiscoveryResult, while a retirer thread moves requests from the time frame to released
 * and then closed, cancelling their discovery handles. initPhase must run before dispatching,
 * because it sets the adapter and starts the threads; terminating cancels every handle, interrupts
 * the threads, calls shutdown, then sets the final state and posts an event.
 */
package de.dalremex.crc901.basicconfigurator.core.phase;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.events.NewDiscoveryResultEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseTerminationEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.RequestClosedEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.RequestInsertedIntoTimeframeOfActiveExplorationEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.RequestRemovedFromTimeframeOfActiveExplorationEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator.ConfigurationReceiver;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter.DiscoveryHandle;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.CrcRequestResultPair;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUIDGenerator;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigurationPhase {

	/**
	 * Only WAITING, from the constructors, and the terminal states, from
	 * terminateAllPhaseActivity, are assigned here; isTerminated treats TERMINATED, TIMEDOUT and
	 * TERMINATEDSUCCESSFULLY as final.
	 */
	public static enum PhaseState {
		WAITING, RUNNING, SUCCEEDED, TIMEDOUT, TERMINATED, TERMINATEDSUCCESSFULLY
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfigurationPhase.class);

	/**
	 * Each instance loops until its thread is interrupted or the phase is terminated; an interrupt
	 * while blocked in take ends the loop through InterruptedException.
	 */
	private final class DiscoveryResultProcessor implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && !isTerminated()) {

				/* receive new result and process it */
				try {
					CrcRequestResultPair pair = pendingIncomingDiscoveryResults.take();

					CrcRequest r = pair.getRequest();

					LOGGER.info("Processing discovery result, remaining results in queue: {} ",
							pendingIncomingDiscoveryResults.size());
					// The event is posted before the subclass processes the result, and the
					// counter is decremented only afterwards, so getNumberOfUnprocessedResults
					// counts results still being processed; if processing throws, this thread
					// exits without decrementing.
					getEventBus().post(new NewDiscoveryResultEvent(pair.getResult(), r));
					processDiscoveryResult(r, pair.getResult());
					LOGGER.debug("Finished processing discovery result, remaining results in queue: {}.",
							pendingIncomingDiscoveryResults.size());

					/* mark pair as processed */
					numberOfUnprocessedResults.addAndGet(-1);
				} catch (InterruptedException e) {
					LOGGER.info("Received interruption signal.");
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Retires once before its first sleep, then repeats after each sleep of
	 * maxTimeBetweenListUpdates until interrupted or terminated, so requests age out even when
	 * updateWaitingList is not called.
	 */
	private final class RequestRetirer implements Runnable {

		@Override
		public void run() {
			try {
				do {
					LOGGER.debug("Retiring exploring nodes ...");
					retireExploringNodes();

					/* go to bed */
					Thread.sleep(focalListConfig.getMaxTimeBetweenListUpdatesInBackwardPhase());
				} while (!Thread.interrupted() && !isTerminated());
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * With three processors, processDiscoveryResult can run for up to three results at once, so
	 * subclass implementations are called concurrently.
	 */
	private static final int NUMBER_OF_RESULT_PROCESSORS = 3;

	/**
	 * Shared by all phases and starting at 1, so each instance gets a distinct, increasing
	 * phaseId.
	 */
	protected static AtomicInteger phaseCounter = new AtomicInteger(1);

	protected final int phaseId = phaseCounter.getAndIncrement();
	/**
	 * Decides the terminal state chosen by timeout and terminate.
	 */
	private volatile boolean solutionIdentified = false;
	private volatile PhaseState phaseState;
	private final long phaseTimeout;
	/**
	 * Filled with one handle per dispatched request; entries are not removed on close.
	 */
	private final Map<CrcRequest, DiscoveryHandle> cancellationHandles = new ConcurrentHashMap<>();
	protected final CrcRequest userQuery;
	protected final Operation userQueryOperation;
	protected final NonFunctionalRequirementVector userQueryNFRequirements;
	protected final String userQueryDomain;
	private TimerTask taskTimeout;
	private volatile TimerTask phaseTimeoutTask;
	private RequestGUIDGenerator guidGenerator;
	private DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter;
	private ConfigurationReceiver<Configuration<Operation>> compositionReceiver;

	private volatile long stepTimeInterval;
	/**
	 * Guards stepTimeInterval in its getter and setter.
	 */
	private final Lock stepTimeIntervalMutex = new ReentrantLock();
	private CompositionDomain compDomain;

	protected EventBus eventBus;

	/**
	 * synchronous dispatching
	 */
	private final PriorityQueue<AbstractPendingRequest> requestsWaiting = new PriorityQueue<>();
	/**
	 * Requests move from this queue to requestsReleased and then to requestsClosed; each queue is
	 * guarded by synchronizing on itself.
	 */
	private final Queue<CrcRequest> requestsInTimeframe = new LinkedList<>();
	private final Queue<CrcRequest> requestsReleased = new LinkedList<>();
	private final Queue<CrcRequest> requestsClosed = new LinkedList<>();
	/**
	 * Raised for the length of every closeRequest call, including its early return, so a non-zero
	 * value means a close is in progress.
	 */
	protected final AtomicInteger numberOfActiveRoutines = new AtomicInteger(0);
	private final Collection<Thread> serviceThreads = new HashSet<>();
	/**
	 * Starts at 0, so the first updateWaitingList call always passes the minimum-interval check.
	 */
	private long timeOfLastUpdate;
	private final RequestFocalListConfig focalListConfig;
	/**
	 * The insertion time is kept after release, because retireExploringNodes measures both the
	 * time-frame stage and the released stage from it.
	 */
	private final Map<CrcRequest, Long> timeOfRequestsInsertedIntoTimeFrame = new ConcurrentHashMap<>();

	/**
	 * Asynchronous dispatching
	 */
	private final BlockingQueue<CrcRequestResultPair> pendingIncomingDiscoveryResults = new LinkedBlockingQueue<>();
	/**
	 * Incremented when a request is queued, before it is dispatched, and decremented once when it
	 * is closed.
	 */
	private final AtomicInteger numberOfActiveRequests = new AtomicInteger(0);
	private final AtomicInteger numberOfUnprocessedResults = new AtomicInteger(0);

	/**
	 * Operation, domain and non-functional requirements are read once from the query here, so the
	 * query must not be null.
	 */
	protected AbstractConfigurationPhase(final CrcRequest pConfigurationRequest, final long pPhaseTimeout,
			final CompositionDomain pCompDomain, final EventBus pEventBus,
			final RequestFocalListConfig pRequestFocalListConfig) {
		this.phaseTimeout = pPhaseTimeout;
		this.phaseState = PhaseState.WAITING;
		this.compDomain = pCompDomain;
		this.eventBus = pEventBus;
		this.userQuery = pConfigurationRequest;
		this.userQueryOperation = userQuery.getRequestedComponent();
		this.userQueryDomain = userQuery.getDomain();
		this.userQueryNFRequirements = userQuery.getNonFunctionalRequirements();
		this.focalListConfig = pRequestFocalListConfig;
	}

	/**
	 * compDomain and eventBus stay null with this constructor, so setEventBus must be called
	 * before requests are dispatched or results processed; the focal list config comes from the
	 * factory's shared default.
	 */
	protected AbstractConfigurationPhase(final CrcRequest pConfigurationRequest, final long pPhaseTimeout) {
		this.userQuery = pConfigurationRequest;
		this.phaseTimeout = pPhaseTimeout;
		this.phaseState = PhaseState.WAITING;
		this.userQueryOperation = userQuery.getRequestedComponent();
		this.userQueryDomain = userQuery.getDomain();
		this.userQueryNFRequirements = userQuery.getNonFunctionalRequirements();
		this.focalListConfig = AbstractConfigurationPhaseFactory.getDefaultFocalListConfig();
	}

	/**
	 * Initializes the phase with the given input and starts the service threads
	 * (one request retirer and several discovery result processors).
	 *
	 * @throws InterruptedException
	 */
	public void initPhase(final ConfigurationReceiver<Configuration<Operation>> pCompositionReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> pDiscoveryAdapter,
			final RequestGUIDGenerator pGuidGenerator, final TimerTask pTaskTimeout, final long pStepTimeInterval)
			throws InterruptedException {
		// Call once: a second call would start again the threads already in serviceThreads, which
		// Thread.start rejects.
		this.compositionReceiver = pCompositionReceiver;
		this.discoveryAdapter = pDiscoveryAdapter;
		this.guidGenerator = pGuidGenerator;
		this.taskTimeout = pTaskTimeout;
		this.stepTimeInterval = pStepTimeInterval;

		this.serviceThreads.add(new Thread(new RequestRetirer(), "RequestRetirer - " + phaseName()));
		for (int i = 0; i < NUMBER_OF_RESULT_PROCESSORS; i++) {
			this.serviceThreads.add(new Thread(new DiscoveryResultProcessor(),
					"DiscoveryResultProcessor-" + this.phaseName() + "-" + (i + 1)));
		}
		for (Thread t : this.serviceThreads) {
			t.start();
		}

		// The logged timeout is the milliseconds from now until the task timeout's scheduled
		// execution, so pTaskTimeout must not be null.
		LOGGER.info("Initializing phase {}-(phaseId {}) for request {} with timeout {}.", phaseName(), phaseId,
				this.userQuery.getGUID(), this.taskTimeout.scheduledExecutionTime() - System.currentTimeMillis());
	}

	/**
	 * Can be invoked by subclasses to add a request to the list of requests
	 * waiting to be sent.
	 * 
	 * @param pendingRequest
	 */
	protected final void sendRequest(final AbstractPendingRequest pendingRequest) {
		LOGGER.info("Adding request with rqid {} to the list of requests to be sended: {}",
				pendingRequest.getRequest().getGUID(), pendingRequest.getRequest().getRequestedComponent().getEffect());
		// Only queued here; the request is sent later, when updateWaitingList finds room in the
		// time frame.
		requestsWaiting.add(pendingRequest);
		this.numberOfActiveRequests.addAndGet(1);
	}

	/**
	 * Does a step.
	 * 
	 * @throws InterruptedException
	 */
	public abstract void nextStep() throws InterruptedException;

	protected abstract void processDiscoveryResult(CrcRequest request, CrcDiscoveryResult result)
			throws InterruptedException;

	public final int getPhaseId() {
		return phaseId;
	}

	public final CrcRequest getUserQuery() {
		return this.userQuery;
	}

	protected int getNumberOfActiveRequests() {
		return numberOfActiveRequests.get();
	}

	protected int getNumberOfUnprocessedResults() {
		return numberOfUnprocessedResults.get();
	}

	protected boolean isRequestClosed(final CrcRequest request) {
		synchronized (this.requestsClosed) {
			return requestsClosed.contains(request);
		}
	}

	/**
	 * Updates the list of requests that are considered for dispatching, i.e.
	 * retires requests that have stayed in the time frame long enough and sends
	 * waiting requests until the time frame is full again.
	 */
	public final void updateWaitingList() {

		/* first, check whether too many results are still waiting to be processed */
		if (this.pendingIncomingDiscoveryResults
				.size() > this.focalListConfig.getMaxResultsWaitingToBeProcessedBeforeSendingNextRequest()) {
			// Backpressure: no new requests while the result queue holds more than the configured
			// maximum.
			return;
		}
		long now = System.currentTimeMillis();
		// Throttle: with a minimum of 500 ms and a last update at 1000, a call at 1300 gives 300 <
		// 500 and returns.
		if (now - this.timeOfLastUpdate < this.focalListConfig.getMinTimeBetweenListUpdatesInBackwardPhase()) {
			return;
		}
		this.timeOfLastUpdate = now;

		/* retire some open requests */
		retireExploringNodes();

		/* now send the next waiting requests */
		while (this.requestsInTimeframe.size() < this.focalListConfig
				.getMaxNumberOfRequestsInTimeframeInBackwardPhase() && !requestsWaiting.isEmpty()) {
			// poll takes the head as ordered by AbstractPendingRequest.compareTo.
			final CrcRequest nextRequest = requestsWaiting.poll().getRequest();
			this.eventBus.post(new RequestInsertedIntoTimeframeOfActiveExplorationEvent(this, nextRequest));
			// The timestamp is written under the same lock as the insertion, so
			// retireExploringNodes always finds a time for every request it iterates.
			synchronized (this.requestsInTimeframe) {
				this.requestsInTimeframe.add(nextRequest);
				this.timeOfRequestsInsertedIntoTimeFrame.put(nextRequest, System.currentTimeMillis());
			}
			// The result callback queues each result, and the completion callback closes the
			// request without cancelling, since discovery has already ended.
			getCancellationHandles().put(nextRequest, discoveryAdapter.discover(nextRequest, r -> {

				/* first check for unforeseen problem */
				if (this.isRequestClosed(nextRequest)) {
					LOGGER.error(
							"Received and rejected result {}, because request {} has already been closed. This should not happen, i.e. the discovery did not process our cancel handle correctly!",
							r, nextRequest);
					return;
				}

				/* add pair */
				try {
					// The counter is raised before the put, so it never drops below the number of
					// queued results.
					numberOfUnprocessedResults.addAndGet(1);
					pendingIncomingDiscoveryResults.put(new CrcRequestResultPair(nextRequest, r));
				} catch (final Exception e) {
					e.printStackTrace();
					// Any failure to enqueue a result ends the whole JVM.
					System.exit(1);
				}
			}, () -> closeRequest(nextRequest, false)));
		}
	}

	/**
	 * Candidates are collected under the lock and acted on afterwards, because releaseRequest and
	 * closeRequest remove from the queues being iterated. Both stages use the same now: with a
	 * frame time of 2000 ms and an open time of 1000 ms, a request inserted at 0 is released once
	 * now exceeds 2000 and closed once now exceeds 3000, possibly in the same call.
	 */
	private void retireExploringNodes() {
		/* release the requests that have been in the time frame for too long */
		long now = System.currentTimeMillis();
		Collection<CrcRequest> timedoutRequests = new LinkedList<>();
		synchronized (this.requestsInTimeframe) {
			for (CrcRequest r : this.requestsInTimeframe) {
				long insertionTime = this.timeOfRequestsInsertedIntoTimeFrame.get(r);
				if (now - insertionTime > this.focalListConfig.getTimeForRequestsToRemainInFocalTimeFrameInBackwardPhase()) {
					timedoutRequests.add(r);
				}
			}
		}
		for (CrcRequest r : timedoutRequests) {
			releaseRequest(r);
		}

		/* cancel releases that are old enough */
		Collection<CrcRequest> requestsToClose = new LinkedList<>();
		synchronized (this.requestsReleased) {
			for (CrcRequest r : this.requestsReleased) {
				long insertionTime = this.timeOfRequestsInsertedIntoTimeFrame.get(r);
				if (now - insertionTime
						- this.focalListConfig.getTimeForRequestsToRemainInFocalTimeFrameInBackwardPhase() > this.focalListConfig
								.getTimeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase()) {
					requestsToClose.add(r);
				}
			}
		}
		for (CrcRequest r : requestsToClose) {
			closeRequest(r, true);
		}
	}

	private void releaseRequest(final CrcRequest r) {
		/* move request into the list of released requests */
		synchronized (this.requestsInTimeframe) {
			// Only the caller that takes the request out of the time frame releases it, so a request
			// retired by two threads at once is released once.
			if (!this.requestsInTimeframe.remove(r)) {
				return;
			}
		}
		synchronized (this.requestsReleased) {
			this.requestsReleased.add(r);
		}
		// The removal event is posted outside the locks, and the insertion timestamp is left in
		// place for the released stage.
		this.eventBus.post(new RequestRemovedFromTimeframeOfActiveExplorationEvent(this, r));
	}

	/**
	 * Reached from the discovery completion callback with cancelRequest false and from
	 * retireExploringNodes with true. A request can be closed directly from the time frame when
	 * discovery finishes before release.
	 */
	private void closeRequest(final CrcRequest r, final boolean cancelRequest) {

		this.numberOfActiveRoutines.addAndGet(1);
		LOGGER.debug("Retirering {}discovery request.", cancelRequest ? "(and canceling) " : "");
		boolean open;
		synchronized (this.requestsInTimeframe) {
			open = this.requestsInTimeframe.remove(r);
		}
		synchronized (this.requestsReleased) {
			open |= this.requestsReleased.remove(r);
		}
		// Only the caller that takes the request out of the time frame or the released requests
		// closes it, so it is closed, cancelled and counted once.
		if (!open) {
			this.numberOfActiveRoutines.addAndGet(-1);
			return;
		}
		if (cancelRequest) {
			// Cancels the handle stored when the request was dispatched.
			getCancellationHandles().get(r).cancel();
		}
		synchronized (this.requestsClosed) {
			this.requestsClosed.add(r);
		}
		this.eventBus.post(new RequestClosedEvent(this, r));
		// Decremented once per closed request, matching the increment in sendRequest.
		this.numberOfActiveRequests.addAndGet(-1);
		this.numberOfActiveRoutines.addAndGet(-1);
	}

	/**
	 * returns the current {@link PhaseState}.
	 *
	 * @return a {@link PhaseState}.
	 */
	public final PhaseState getPhaseState() {
		return this.phaseState;
	}

	/**
	 * Terminates the phase, setting the state to {@link PhaseState}.TERMINATED.
	 *
	 * All running requests will be cancelled and the service threads will be
	 * stopped.
	 * @throws InterruptedException
	 *
	 */
	protected final void abort() throws InterruptedException {
		terminateAllPhaseActivity(PhaseState.TERMINATED);
	}

	/**
	 * Terminates the phase, setting the state to
	 * {@link PhaseState}.TERMINATEDSUCCESSFULLY.
	 *
	 * All running requests will be cancelled and the service threads will be
	 * stopped.
	 * @throws InterruptedException
	 *
	 */
	protected final void finish() throws InterruptedException {
		terminateAllPhaseActivity(PhaseState.TERMINATEDSUCCESSFULLY);
	}

	protected void shutdownServiceThreads() {
		for (Thread t : this.serviceThreads) {
			LOGGER.trace("Shutting down service thread {} with id {}.", t.getName(), t.getId());
			t.interrupt();
		}
	}

	/**
	 * Handles are cancelled first so no more results arrive, then the threads are interrupted and
	 * the subclass shuts down. The state is set only after that, so isTerminated stays false
	 * during shutdown, and the event is posted last so subscribers see the final state.
	 */
	private void terminateAllPhaseActivity(final PhaseState newState) throws InterruptedException {
		this.cancelAllActiveRequests();
		this.shutdownServiceThreads();
		this.shutdown();
		this.phaseState = newState;
		eventBus.post(new PhaseTerminationEvent(this));
	}

	/**
	 * Shuts down the phase.
	 * 
	 * Shuts down resources used by the phase. It is called when the phase is
	 * terminated.
	 * @throws InterruptedException
	 */
	protected abstract void shutdown() throws InterruptedException;

	protected final long getTimeToBeFinished() {
		// Reads the task timeout set in initPhase, so this must not be called before initPhase.
		return this.taskTimeout.scheduledExecutionTime();
	}

	public final TimerTask getTaskTimeout() {
		return this.taskTimeout;
	}

	public final TimerTask getPhaseTaskTimeout() {
		return this.phaseTimeoutTask;
	}

	public final void setPhaseTaskTimeout(final TimerTask newTimerTask) {
		this.phaseTimeoutTask = newTimerTask;
	}

	public final void setStepTimeInterval(final long pStepTimeInterval) {
		// The lock is taken around a volatile field, so readers and writers of the interval are
		// serialised.
		this.stepTimeIntervalMutex.lock();
		try {
			this.stepTimeInterval = pStepTimeInterval;
		} finally {
			this.stepTimeIntervalMutex.unlock();
		}
	}

	public final long getStepTimeInterval() {
		this.stepTimeIntervalMutex.lock();
		try {
			return this.stepTimeInterval;
		} finally {
			this.stepTimeIntervalMutex.unlock();
		}
	}

	public final long getPhaseTimeout() {
		return this.phaseTimeout;
	}

	public abstract String phaseName();

	protected final Map<CrcRequest, DiscoveryHandle> getCancellationHandles() {
		return cancellationHandles;
	}

	public final RequestGUIDGenerator getGuidGenerator() {
		return guidGenerator;
	}

	public final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> getDiscoveryAdapter() {
		return discoveryAdapter;
	}

	public final ConfigurationReceiver<Configuration<Operation>> getCompositionReceiver() {
		return compositionReceiver;
	}

	public CompositionDomain getCompositionDomain() {
		return compDomain;
	}

	public final void timeout() throws InterruptedException {
		LOGGER.debug("Timeout invoked for phase {} (phaseId {}). Cancelling all active requests (if any).",
				this.phaseName(), this.phaseId);
		// With a solution announced the phase ends as TERMINATEDSUCCESSFULLY, otherwise as
		// TIMEDOUT.
		terminateAllPhaseActivity(solutionIdentified ? PhaseState.TERMINATEDSUCCESSFULLY : PhaseState.TIMEDOUT);
	}

	public final void announceIdentificationOfSolution() {
		this.solutionIdentified = true;
	}

	public final void terminate() {
		LOGGER.info("Phase {}- (phaseID {}) has been terminated.", phaseName(), phaseId);
		try {
			// With a solution announced the phase ends as TERMINATEDSUCCESSFULLY, otherwise as
			// TERMINATED; an interrupt during shutdown is printed and not rethrown.
			terminateAllPhaseActivity(solutionIdentified ? PhaseState.TERMINATEDSUCCESSFULLY : PhaseState.TERMINATED);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final boolean isTerminated() {
		if (phaseState == PhaseState.TERMINATED || phaseState == PhaseState.TIMEDOUT
				|| phaseState == PhaseState.TERMINATEDSUCCESSFULLY) {
			return true;
		}
		return false;
	}

	public final boolean hasIdentifiedASolution() {
		return this.solutionIdentified;
	}

	public final boolean hasSucceeded() {
		if (phaseState == PhaseState.SUCCEEDED || phaseState == PhaseState.TERMINATEDSUCCESSFULLY) {
			return true;
		}
		return false;
	}

	public final boolean isTimedOut() {
		if (phaseState == PhaseState.TIMEDOUT) {
			return true;
		}
		return false;
	}

	public final boolean isRunning() {
		if (phaseState == PhaseState.RUNNING) {
			return true;
		}
		return false;
	}

	protected final boolean checkIfGuidGeneratorAvailable() {
		if (this.guidGenerator == null) {
			LOGGER.error("Can not start discovery: No generator for request GUIDs set!");
			return false;
		}
		return true;
	}

	protected final boolean checkIfDiscoveryAdapterAvailable() {
		if (discoveryAdapter == null) {
			LOGGER.error("Can not start discovery: No discovery adapter set!");
			return false;
		}
		return true;
	}

	public final void cancelAllActiveRequests() {
		// Cancels every handle ever registered, including those of requests already closed.
		for (DiscoveryHandle h : this.cancellationHandles.values()) {
			h.cancel();
		}
	}

	public void setEventBus(final EventBus newEventBus) {
		this.eventBus = newEventBus;
	}

	/**
	 * Processor threads call this for each result, so a bus set later is used from their next
	 * result on.
	 */
	public EventBus getEventBus() {
		return this.eventBus;
	}
}
