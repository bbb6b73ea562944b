package de.dalremex.crc901.basicconfigurator.core;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhaseFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.EnterPhaseEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.MessageType;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationframework.TerminationEvent;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUIDGenerator;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A configuration task used for configuration of a single CRC request.
 *
 */
public class PhasedConfigurationTask implements Runnable, Configurator.CancellationHandle {

	/**
	 * These are the possible states of such a task.
	 */
	public static enum ExecutionState {
		PRESTART, RUNNING, PAUSED, TIMEOUT, TERMINATED
	}

	private static final Logger logger = LoggerFactory.getLogger(PhasedConfigurationTask.class);

	private final CrcRequest configurationRequest;

	private final Configurator.ConfigurationReceiver<Configuration<Operation>> compositionReceiver;

	private final int priority;

	private final ExecutionState switchToStateAfterPhaseHasFoundASolution;

	private final Queue<AbstractConfigurationPhase> phaseQueue;
	private final Timer timeoutHandler;
	private TimerTask taskTimeout;
	private TimerTask phaseTimeout;

	private final RequestGUIDGenerator guidGenerator;
	private final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> discoveryAdapter;

	private long stepTimeInterval;
	private final ExecutionControl exControl = new ExecutionControl();
	/**
	 * A task created in PRESTART takes the permit of start() or cancel() before its first phase,
	 * even when start() came before run() reached that point.
	 */
	private final boolean waitsForStart;
	/**
	 * Starts with no permits. start, step, proceed, cancel and the task timeout each release one
	 * to wake the processing thread, which waits on it before starting, while paused and between
	 * steps.
	 */
	private final Semaphore proceedSignal = new Semaphore(0);

	private volatile ExecutionState currentTaskState;
	private volatile AbstractConfigurationPhase currentPhase;

	private final EventBus eventBus;
	private final TerminationEvent terminationEvent;

	private Thread processingThread;

	/**
	 * Returns the composition request this task's instance computes a solution for.
	 *
	 * @return future target
	 */
	public final CrcRequest getConfigurationRequest() {
		return configurationRequest;
	}

	/**
	 * Returns the priority level, this task has been executed with.
	 *
	 * @return the priority level
	 */
	public final int getPriority() {
		return priority;
	}

	/**
	 * Returns an handle on this task which may be used to control the execution.
	 *
	 * @return handle for internal operations
	 */
	public final ExecutionControl getExecutionControl() {
		return exControl;
	}

	/**
	 * Returns the current state of this task, e.g. is the task currently in the beginning state or was it already
	 * terminated or even timed out.
	 *
	 * @return task state
	 */
	public final ExecutionState getExecutionState() {
		return currentTaskState;
	}

	/**
	 * Sets the timer task used as the timeout of the whole task.
	 *
	 * @param pTaskTimeout timer task to use as first timeout
	 */
	public final void setTimeout(final TimerTask pTaskTimeout) {
		this.taskTimeout = pTaskTimeout;
	}

	/**
	 * Creates a new configuration task for the given request and compositionDomain instances. Additionally, a
	 * generator for new GUIDs as well as a default composition receiver for new partially reduced composition must be
	 * given, a certain discovery implementation must be provided and ad-hoc settings (priority/timeouts, queue of
	 * phases) must be set.
	 *
	 * @param pConfigurationRequest - The request to be configured.
	 * @param pCompositionDomain - The application domain of the configuration.
	 * @param pGuidGenerator - The generator for new GUIDs.
	 * @param pDiscoveryAdapter - The server to ask for elements to extend partial compositions.
	 * @param resultReceiver - The default receiver for results along the way.
	 * @param pPriority - The priority the request was labeled with.
	 * @param pPhaseFactoryQueue - A queue containing configurator factories for phases.
	 * @param pSwitchToStateAfterPhaseHasFoundASolution - In case that a phase has found a solution this tasks kind of suspends.
	 * @param pTimeoutHandler - The object handling the observation for timeouts.
	 * @param pStepInterval - The basic amount of time a phase may take in each step execution.
	 * @param eventBus - The {@link EventBus} which dispatches the events to the subscribers.
	 * @param pInitialState - The initial state of the execution.
	 * @param pTerminationEvent - An event which is processed when the task terminates.
	 */
	public PhasedConfigurationTask(final CrcRequest pConfigurationRequest, final CompositionDomain pCompositionDomain,
			final RequestGUIDGenerator pGuidGenerator,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> pDiscoveryAdapter,
			final Configurator.ConfigurationReceiver<Configuration<Operation>> resultReceiver, final int pPriority,
			final Queue<AbstractConfigurationPhaseFactory<?>> pPhaseFactoryQueue,
			final ExecutionState pSwitchToStateAfterPhaseHasFoundASolution, final Timer pTimeoutHandler, final int pStepInterval,
			final EventBus eventBus, final ExecutionState pInitialState, final TerminationEvent pTerminationEvent) {

		if (pPhaseFactoryQueue == null) {
			throw new IllegalArgumentException("The phase queue must not be null");
		}

		if (eventBus == null) {
			throw new IllegalArgumentException("The parameter \"eventBus\" mustn't be null.");
		}
		this.configurationRequest = pConfigurationRequest;
		this.guidGenerator = pGuidGenerator;
		this.discoveryAdapter = pDiscoveryAdapter;
		this.compositionReceiver = resultReceiver;
		this.priority = pPriority;

		this.switchToStateAfterPhaseHasFoundASolution = pSwitchToStateAfterPhaseHasFoundASolution;
		this.timeoutHandler = pTimeoutHandler;
		this.currentTaskState = pInitialState;
		this.waitsForStart = pInitialState == ExecutionState.PRESTART;
		this.stepTimeInterval = pStepInterval;
		this.eventBus = eventBus;

		this.phaseQueue = new LinkedList<>();
		for (AbstractConfigurationPhaseFactory<?> factory : pPhaseFactoryQueue) {
			this.phaseQueue.add(factory.getPhaseInstance(pConfigurationRequest, pCompositionDomain, this.eventBus));
		}
		this.terminationEvent = pTerminationEvent;
	}

	/**
	 * Runs the queued phases one after another until the task is no longer active.
	 */
	@Override
	public final void run() {
		// A task that has already timed out or terminated returns here, before the try, so its
		// finally cleanup and termination event do not run.
		if (!isActive()) {
			return;
		}

		// Kept so that a task timeout can interrupt this thread while it is blocked on the
		// semaphore or inside a phase.
		this.processingThread = Thread.currentThread();

		// Only TERMINATED and PAUSED change what happens after a solution; any other value lets
		// phases run on unaffected.
		final boolean cancelWhenSucceeded = switchToStateAfterPhaseHasFoundASolution == ExecutionState.TERMINATED;
		final boolean pauseAfterPhaseWhenSucceeded = switchToStateAfterPhaseHasFoundASolution == ExecutionState.PAUSED;

		try {

			// A task created in PRESTART waits here for a signal to start; any other runs
			// without restriction.
			if (waitsForStart) {
				// Blocks until start() or cancel() releases a permit.
				proceedSignal.acquire();
			}

			eventBus.post(MessageType.ConfigurationStart);
			// setTimeout must have been called before run, since taskTimeout is dereferenced here
			// and in the finally block.
			logger.info("Beginning to run task for request {}. Remaining time is {}ms.", configurationRequest.getGUID(),
					taskTimeout.scheduledExecutionTime() - System.currentTimeMillis());

			while (isActive() == true) {
				if (this.phaseQueue.isEmpty()) {
					eventBus.post(MessageType.NoPhasesInQueue);
					logger.info("No phases in phase queue (anymore).");
					return;
				}

				// Checked between phases so that an interrupt arriving outside a blocking wait
				// still ends the task through the catch block.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				// The phase timer fires after the smaller of the remaining task time and the phase
				// limit, clamped at 0 because Timer rejects negative delays. For example, 5000 ms
				// left and a 2000 ms limit gives 2000 ms. The timer is attached to the phase so
				// that PhaseTimerTask can tell whether it is still current.
				this.currentPhase = this.phaseQueue.poll();
				// Announce that a new phase has been entered.
				eventBus.post(new EnterPhaseEvent(this.currentPhase));

				// Create the timer task for this phase...
				this.phaseTimeout = new PhaseTimerTask(this.currentPhase);
				// Register an timertask at "timeoutHandler" because of the phase timeout, which
				// expires after the remaining task time or the respective phase timeout.
				timeoutHandler.schedule(this.phaseTimeout,
						Math.max(Math.min(taskTimeout.scheduledExecutionTime() - System.currentTimeMillis(),
								currentPhase.getPhaseTimeout()), 0l));
				// Register the timertask at the new phase instance.
				this.currentPhase.setPhaseTaskTimeout(this.phaseTimeout);
				if (isPaused()) {
					// Entered while paused, after a solution or a pause between phases: as pause()
					// does, the phase time is kept for proceed and the timer detached.
					exControl.remainingTimeAfterContinue = this.phaseTimeout.scheduledExecutionTime() - System.currentTimeMillis();
					this.currentPhase.setPhaseTaskTimeout(null);
				}

				this.currentPhase.initPhase(compositionReceiver, discoveryAdapter, guidGenerator, taskTimeout,
						stepTimeInterval);

				logger.info("Entered new phase {} with remaining time: {}", this.currentPhase.phaseName(),
						Math.min(taskTimeout.scheduledExecutionTime() - System.currentTimeMillis(),
								currentPhase.getPhaseTimeout()));
				// A found solution ends the phase early only when the task terminates on success;
				// in pause mode the phase keeps stepping until it times out or terminates.
				while (!this.currentPhase.isTimedOut() && !this.currentPhase.isTerminated()
						&& !(this.currentPhase.hasIdentifiedASolution() && cancelWhenSucceeded)) {
					if (isPaused()) {
						// While paused, each step consumes exactly one permit, so step() advances
						// one step and proceed() resumes; cancel and the timeout also release to
						// unblock this wait.
						this.proceedSignal.acquire();
					}

					// Return immediately if this task is terminated...
					if (!isActive()) {
						break;
					}
					logger.debug("Task {} invokes next step of phase {}", this, this.currentPhase);
					this.currentPhase.updateWaitingList();

					this.currentPhase.nextStep();
					this.currentPhase.updateWaitingList();
					if (isRunning()) {
						// In the running state the thread waits one step interval between steps,
						// but any release wakes it early.
						waitUntilNextStep();
					}
				}

				logger.debug("Task {} left phase {}. Task state: {}. Phase timeout/terminated/solution found: {}/{}/{}.",
						this, this.currentPhase.phaseName(), currentTaskState, this.currentPhase.isTimedOut(),
						this.currentPhase.isTerminated(),
						(this.currentPhase.hasIdentifiedASolution() && cancelWhenSucceeded));

				if (this.currentPhase.hasIdentifiedASolution()) {
					if (pauseAfterPhaseWhenSucceeded) {
						logger.info("A solution was found in this phase {}, now pausing ...", this);
						this.currentTaskState = ExecutionState.PAUSED;
						this.eventBus.post(MessageType.ConfigurationPause);
						// Moves on to the next queued phase, whose timer is held until proceed and
						// whose step loop then waits on the semaphore because the state is now PAUSED.
						continue;
					} else if (cancelWhenSucceeded) {
						logger.info("A solution was found in this phase {}, now terminating configuration task ...",
								this);
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag cleared by the exception so code further up the stack
			// can still see it.
			Thread.currentThread().interrupt();

			logger.info("The thread executing the configuration task has been interrupted.");
			return;
		} finally {
			// When terminated or not run...
			if (this.currentPhase != null) {
				// Only the phase that last ran is terminated and has its outstanding requests
				// cancelled; phases left in the queue were never initialised.
				this.currentPhase.terminate();
				this.currentPhase.cancelAllActiveRequests();
			}

			// Stop the phase timer in case it is still pending.
			if (this.phaseTimeout != null) {
				this.phaseTimeout.cancel();
			}
			this.taskTimeout.cancel();

			this.currentTaskState = ExecutionState.TERMINATED;

			eventBus.post(MessageType.ConfigurationEnd);
			this.terminationEvent.processEvent();
			logger.info("The task for configuring request {} terminated.", this.configurationRequest.getGUID());
		}
	}

	/**
	 * The result of tryAcquire is ignored: an elapsed interval and a received release are treated
	 * alike.
	 */
	private void waitUntilNextStep() throws InterruptedException {
		/* Wait for the step interval or until a signal arrives */
		proceedSignal.tryAcquire(this.stepTimeInterval, TimeUnit.MILLISECONDS);
	}

	/**
	 * Cancels the task instance without notification to any ConfigurationReceiver.
	 */
	@Override
	public final void cancel() {
		// Setting the state first makes isActive false, so the run loop exits at its next check;
		// the release then wakes a thread waiting for start, a pause or the step interval.
		this.currentTaskState = ExecutionState.TERMINATED;
		if (this.currentPhase != null) {
			this.currentPhase.terminate();
		}
		logger.info("Task {} has been canceled.", this);
		proceedSignal.release();
		// When this task is cancelled while waiting for an release allow it to progress to true end.
	}

	public final void eventTaskTimeout() {
		logger.info("Task {} received timeout signal!", this);
		if (this.currentPhase != null) {
			try {
				currentPhase.timeout();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The interrupt ends any blocking wait, after which run leaves through its catch and
		// finally blocks.
		this.currentTaskState = ExecutionState.TIMEOUT;
		proceedSignal.release();
		if (this.processingThread != null) {
			this.processingThread.interrupt();
		}
		logger.info("Task {} has processed timeout signal!", this);
	}

	/**
	 * Internal method to check if this task instance is still in a non-final state. (Not timed out or terminated)
	 *
	 * @return true if this task is not finished
	 */
	public final boolean isActive() {
		if (hasTimedout() || isTerminated()) {
			return false;
		}

		return true;
	}

	public final boolean hasTimedout() {
		if (currentTaskState == ExecutionState.TIMEOUT) {
			return true;
		}

		return false;
	}

	public final boolean isTerminated() {
		if (currentTaskState == ExecutionState.TERMINATED) {
			return true;
		}

		return false;
	}

	public final boolean isRunning() {
		if (currentTaskState == ExecutionState.RUNNING) {
			return true;
		}
		return false;
	}

	public final boolean isPaused() {
		if (currentTaskState == ExecutionState.PAUSED) {
			return true;
		}

		return false;
	}

	/**
	 * The execution control is the handle through which commands to this task are issued.
	 * <p>
	 * Commands, e.g. a pause order, are just ignored when the task is at a state where the commands have no
	 * meaning, e.g. the task can't be re-paused.
	 *
	 */
	public class ExecutionControl {
		/**
		 * This the remaining time when continuation of this task is pending.
		 */
		private volatile long remainingTimeAfterContinue;

		/**
		 * Starts the execution of this task.
		 */
		public final void start() {
			// Has an effect only in PRESTART; the release lets run() past its initial wait.
			if (currentTaskState == ExecutionState.PRESTART) {
				currentTaskState = ExecutionState.RUNNING;
				proceedSignal.release();
			}
		}

		/**
		 * Pauses the execution of this task and suspends the timeout of the current phase.
		 */
		public final void pause() {
			if (currentTaskState == ExecutionState.RUNNING) {
				currentTaskState = ExecutionState.PAUSED;
				// The remaining phase time is saved and the timer detached rather than cancelled;
				// the old timer finds it is no longer the phase's timer and does nothing. Before the
				// first phase there is none yet (run() saves the time of a phase entered while
				// paused), and after a proceed that attached none the phase stays without one.
				if (currentPhase != null && currentPhase.getPhaseTaskTimeout() != null) {
					remainingTimeAfterContinue = currentPhase.getPhaseTaskTimeout().scheduledExecutionTime()
							- System.currentTimeMillis();
					currentPhase.setPhaseTaskTimeout(null);
				}
			}
		}

		/**
		 * Proceeds to the next step once.
		 */
		public final void step() {
			if (currentTaskState == ExecutionState.PAUSED) {
				proceedSignal.release();
			} else if (currentTaskState == ExecutionState.RUNNING) {
				// A step request while running acts like a pause: the current step finishes, and
				// the loop then waits in the paused branch for the next release.
				if (currentPhase != null && currentPhase.getPhaseTaskTimeout() != null) {
					remainingTimeAfterContinue = currentPhase.getPhaseTaskTimeout().scheduledExecutionTime()
							- System.currentTimeMillis();
					// Stop timers
					currentPhase.setPhaseTaskTimeout(null);
				}
				currentTaskState = ExecutionState.PAUSED;
			}
		}

		/**
		 * Continues the execution of this task.
		 */
		public final void proceed() {
			if (currentTaskState == ExecutionState.PAUSED) {
				// Do a restart
				currentTaskState = ExecutionState.RUNNING;
				// A new phase timer is scheduled only if time remained when pausing; otherwise the
				// phase continues without a phase timeout.
				if (remainingTimeAfterContinue > 0) {
					final TimerTask timeout = new PhaseTimerTask(currentPhase);
					currentPhase.setPhaseTaskTimeout(timeout);
					timeoutHandler.schedule(timeout, remainingTimeAfterContinue);
					logger.trace("Proceed the configuration with a new timeout and remaining time: {}",
							remainingTimeAfterContinue);
				}
				proceedSignal.release();
			}
		}

		/**
		 * Sets the step size to the new amount of milliseconds.
		 */
		public final void setStepSize(final int size) {
			// Takes effect at the next wait between steps.
			stepTimeInterval = size;
		}

		/**
		 * Returns the current state this execution instance is.
		 */
		public final ExecutionState getCurrentState() {
			return currentTaskState;
		}

	}

	/**
	 * This class serves as a timer task for each phase.
	 *
	 */
	private final class PhaseTimerTask extends TimerTask {

		private final AbstractConfigurationPhase phase;

		private PhaseTimerTask(AbstractConfigurationPhase pPhase) {
			this.phase = pPhase;
		}

		@Override
		public void run() {
			// Only the timer currently attached to the phase may time it out. Timers detached by
			// pause or step are never cancelled, so they fire later and do nothing.
			if (this.phase.getPhaseTaskTimeout() == this) {
				logger.info("Phase {}-(phaseId {}) times itself out when remaining time for task is {}!", phase.phaseName(), phase.getPhaseId(), (this.scheduledExecutionTime() - System.currentTimeMillis()));
				// this is a valid timeout. Invoke timeout on the corresponding phase.
				try {
					this.phase.timeout();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
