/*
 * Holds six integer settings for a backward phase that any thread can read, and most of them
 * change, after construction. The constructor seeds every value, and each getter and setter reads
 * or replaces exactly one value with no other logic. Three values sit in plain volatile ints and
 * three inside AtomicInteger objects whose references are fixed at construction, so every read
 * sees the latest single write. Values are read one at a time, so a caller reading several while
 * another thread updates them can see a mix of old and new settings.
 */
package de.dalremex.crc901.basicconfigurator.core.phase;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestFocalListConfig {

	/**
	 * Volatile, so a value written through a setter on one thread is seen by getters on other
	 * threads without any locking.
	 */
	private volatile int minTimeBetweenListUpdatesInBackwardPhase;
	private volatile int maxTimeBetweenListUpdatesInBackwardPhase;
	/**
	 * There is no setter for this value, so it keeps what the constructor was given for the life
	 * of the object.
	 */
	private volatile int maxResultsWaitingToBeProcessedBeforeSendingNextRequest;
	/**
	 * These references are assigned once in the constructor and never replaced. Updates change the
	 * number inside the existing AtomicInteger through set, so the reference itself stays fixed.
	 */
	private volatile AtomicInteger maxNumberOfRequestsInTimeframeInBackwardPhase;
	private volatile AtomicInteger timeForRequestsToRemainInFocalTimeFrameInBackwardPhase;
	private volatile AtomicInteger timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase;

	public RequestFocalListConfig(final int pMinTimeBetweenListUpdatesInBackwardPhase,
			final int pMaxTimeBetweenListUpdatesInBackwardPhase,
			final int pMaxResultsWaitingToBeProcessedBeforeSendingNextRequest,
			final int pMaxNumberOfRequestsInTimeframeInBackwardPhase,
			final int pTimeForRequestsToRemainInFocalTimeFrameInBackwardPhase,
			final int pTimeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase) {
		super();

		// Every argument is stored unchanged, with no range check and nothing tying the minimum to
		// the maximum. For example, a minimum of 500 and a maximum of 100 are both kept as given.
		this.minTimeBetweenListUpdatesInBackwardPhase = pMinTimeBetweenListUpdatesInBackwardPhase;
		this.maxTimeBetweenListUpdatesInBackwardPhase = pMaxTimeBetweenListUpdatesInBackwardPhase;
		this.maxResultsWaitingToBeProcessedBeforeSendingNextRequest = pMaxResultsWaitingToBeProcessedBeforeSendingNextRequest;
		this.maxNumberOfRequestsInTimeframeInBackwardPhase = new AtomicInteger(
				pMaxNumberOfRequestsInTimeframeInBackwardPhase);
		this.timeForRequestsToRemainInFocalTimeFrameInBackwardPhase = new AtomicInteger(
				pTimeForRequestsToRemainInFocalTimeFrameInBackwardPhase);
		this.timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase = new AtomicInteger(
				pTimeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase);
	}

	/**
	 * @return the minTimeBetweenListUpdatesInBackwardPhase
	 */
	public int getMinTimeBetweenListUpdatesInBackwardPhase() {
		return this.minTimeBetweenListUpdatesInBackwardPhase;
	}

	/**
	 * @return the maxTimeBetweenListUpdatesInBackwardPhase
	 */
	public int getMaxTimeBetweenListUpdatesInBackwardPhase() {
		return this.maxTimeBetweenListUpdatesInBackwardPhase;
	}

	/**
	 * @return the maxResultsWaitingToBeProcessedBeforeSendingNextRequest
	 */
	public int getMaxResultsWaitingToBeProcessedBeforeSendingNextRequest() {
		return this.maxResultsWaitingToBeProcessedBeforeSendingNextRequest;
	}

	/**
	 * @return the maxNumberOfRequestsInTimeframeInBackwardPhase
	 */
	public int getMaxNumberOfRequestsInTimeframeInBackwardPhase() {
		// get has volatile read semantics, so this returns the latest value set by any thread.
		return this.maxNumberOfRequestsInTimeframeInBackwardPhase.get();
	}

	/**
	 * @return the timeForRequestsToRemainInFocalTimeFrameInBackwardPhase
	 */
	public int getTimeForRequestsToRemainInFocalTimeFrameInBackwardPhase() {
		return this.timeForRequestsToRemainInFocalTimeFrameInBackwardPhase.get();
	}

	/**
	 * @return the timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase
	 */
	public int getTimeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase() {
		return this.timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase.get();
	}

	/**
	 * @param minTimeBetweenListUpdatesInBackwardPhase
	 *            the minTimeBetweenListUpdatesInBackwardPhase to set
	 */
	public void setMinTimeBetweenListUpdatesInBackwardPhase(final int minTimeBetweenListUpdatesInBackwardPhase) {
		this.minTimeBetweenListUpdatesInBackwardPhase = minTimeBetweenListUpdatesInBackwardPhase;
	}

	/**
	 * @param maxTimeBetweenListUpdatesInBackwardPhase
	 *            the maxTimeBetweenListUpdatesInBackwardPhase to set
	 */
	public void setMaxTimeBetweenListUpdatesInBackwardPhase(final int maxTimeBetweenListUpdatesInBackwardPhase) {
		this.maxTimeBetweenListUpdatesInBackwardPhase = maxTimeBetweenListUpdatesInBackwardPhase;
	}

	/**
	 * @param maxNumberOfRequestsInTimeframeInBackwardPhase
	 *            the maxNumberOfRequestsInTimeframeInBackwardPhase to set
	 */
	public void setMaxNumberOfRequestsInTimeframeInBackwardPhase(
			final int maxNumberOfRequestsInTimeframeInBackwardPhase) {
		// set is a plain volatile write rather than a compare-and-set, so when two threads call
		// this at once the later write simply wins.
		this.maxNumberOfRequestsInTimeframeInBackwardPhase.set(maxNumberOfRequestsInTimeframeInBackwardPhase);
	}

	/**
	 * @param timeForRequestsToRemainInFocalTimeFrameInBackwardPhase
	 *            the timeForRequestsToRemainInFocalTimeFrameInBackwardPhase to
	 *            set
	 */
	public void setTimeForRequestsToRemainInFocalTimeFrameInBackwardPhase(
			final int timeForRequestsToRemainInFocalTimeFrameInBackwardPhase) {
		this.timeForRequestsToRemainInFocalTimeFrameInBackwardPhase
				.set(timeForRequestsToRemainInFocalTimeFrameInBackwardPhase);
	}

	/**
	 * @param timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase
	 *            the timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase
	 *            to set
	 */
	public void setTimeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase(
			final int timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase) {
		// Like the other setters, this takes effect for the next getter call on any thread. Values
		// a caller has already read are not updated.
		this.timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase
				.set(timeForRequestsToRemainOpenAfterLeavingTimeFrameInBackwardPhase);
	}

}
