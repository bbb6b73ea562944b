package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Future view of one configuration result. Receiving a result stores it and releases one permit
 * that get() waits on.
 */
public class SingleConfigurationReceiver<E extends Configuration<Operation>> implements Future<E>, Configurator.ConfigurationReceiver<E> {
    // lock in order to acess the result
    private final ReentrantLock lock = new ReentrantLock();
    // semaphore signalling that a result has been received
    private final Semaphore resultSemaphore = new Semaphore(0);

    private E result = null;
    private Configurator.CancellationHandle cancellationHandle;
    private boolean alreadyCanceled = false;

    @Override
    public void receiveConfigurationResult(final E result) {
        try {
            lock.lock();
            this.result = result;
            // The permit is released while the lock is still held, so a woken get() sees the
            // stored value once it takes the lock.
            resultSemaphore.release();
        } finally {
            lock.unlock();
        }
    }

    public synchronized void setCancellationHandle(final Configurator.CancellationHandle handle) {
        cancellationHandle = handle;
    }

    @Override
    public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored. Returns false until a handle has been set, again
        // after the first cancel, and when the handle's cancel is interrupted.
        if (cancellationHandle == null) // no handle received so far
            return false;
        if (alreadyCanceled)
            return false;
        else {
            try {
                cancellationHandle.cancel();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            alreadyCanceled = true;
            return true;
        }
    }

    @Override
    public E get() throws InterruptedException, ExecutionException {
        // wait for the result before taking the lock, so the receiver can still store it
        resultSemaphore.acquire();
        // The permit is given back, so every later get() returns the stored result as well.
        resultSemaphore.release();
        lock.lockInterruptibly();
        try {
            return result;
        } finally {
            lock.unlock();
        }
    }

    /*
     * @return Even though a timeout value is given, the Result itself could be null, if the configuration returned a null. If no result arrives within the
     * timeout, a TimeoutException is thrown
     */
    @Override
    public E get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // A non-null result is returned without taking the lock or a permit.
        if (result != null)
            return result;
        if (!resultSemaphore.tryAcquire(timeout, unit))
            throw new TimeoutException();
        resultSemaphore.release();
        lock.lockInterruptibly();
        try {
            return result;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCancelled() {
        return alreadyCanceled;
    }

    @Override
    public boolean isDone() {
        // A result that was received as null still reports not done.
        if (result != null)
            return true;
        return false;
    }
}
