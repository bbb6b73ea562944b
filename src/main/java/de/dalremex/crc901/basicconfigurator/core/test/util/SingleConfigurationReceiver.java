/*
 * Acts as a Future whose get calls block until receiveConfigurationResult hands over a non-null
 * result, waking waiters through a ReentrantLock condition. Cancellation goes through a handle
 * that must first be supplied with setCancellationHandle; cancel and setCancellationHandle share
 * the object monitor, while the result path uses the separate lock. isDone turns true only once a
 * non-null result has arrived.
 */
package de.dalremex.crc901.basicconfigurator.core.test.util;

import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SingleConfigurationReceiver<E extends Configuration<Operation>> implements Future<E>, Configurator.ConfigurationReceiver<E> {
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = this.lock.newCondition();
	/**
	 * Volatile so isDone, which reads without the lock, sees the write from
	 * receiveConfigurationResult; null means not yet received, so delivering null leaves get
	 * waiting.
	 */
	private volatile E result = null;
	private Configurator.CancellationHandle cancellationHandle;
	private boolean alreadyCanceled = false;

	@Override
	public void receiveConfigurationResult(final E result) {
		try {
			this.lock.lock();
			this.result = result;
			// Wakes every thread blocked in either get; each rechecks result under the lock.
			this.condition.signalAll();
		} finally {
			this.lock.unlock();
		}
	}

	public synchronized void setCancellationHandle(final Configurator.CancellationHandle handle) {
		this.cancellationHandle = handle;
	}

	@Override
	public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
		// Until a handle is set there is nothing to cancel, so the call reports failure.
		if (this.cancellationHandle == null) {
			return false;
		}
		if (this.alreadyCanceled) {
			return false;
		}
		try {
			this.cancellationHandle.cancel();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		// Set even when the handle's cancel was interrupted, so any later call returns false.
		this.alreadyCanceled = true;
		return true;
	}

	@Override
	public E get() throws InterruptedException, ExecutionException {
		this.lock.lockInterruptibly();
		try {
			// only wait if the result has not been received yet
			while (this.result == null) {
				this.condition.await();
			}
			return this.result;
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public E get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// Remaining wait budget: awaitNanos returns the time left, e.g. a 100 ms timeout woken
		// after 30 ms leaves about 70 ms for the next loop.
		long nanos = unit.toNanos(timeout);
		this.lock.lockInterruptibly();
		try {
			while (this.result == null) {
				// Checked before the first wait as well, so a zero timeout with no result throws
				// at once.
				if (nanos <= 0) {
					throw new TimeoutException();
				}
				nanos = this.condition.awaitNanos(nanos);
			}
			return this.result;
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public boolean isCancelled() {
		return this.alreadyCanceled;
	}

	@Override
	public boolean isDone() {
		if (this.result != null) {
			return true;
		} else {
			return false;
		}
	}
}
