/*
 * Hands discovery requests to a fixed pool of three worker threads, each request running as its
 * own LocalDiscoveryAdapter over the shared repository. discover always returns the adapter as a
 * handle, even when the pool is shut down and nothing is submitted, so callers can cancel either
 * way. The two-argument discover supplies a termination event that does nothing. shutdown refuses
 * new submissions, while discoveries already queued still run.
 */
package de.dalremex.crc901.basicconfigurator.adapter;

import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationframework.TerminationEvent;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDiscoveryManager implements DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> {
	
	private static final Logger logger = LoggerFactory.getLogger(LocalDiscoveryManager.class);
	private final String name;

	private final OperationRepository repo;
	
	/**
	 * At most three discoveries match at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3, new LocalDiscoveryThreadFactory());

	public LocalDiscoveryManager(OperationRepository repo, String name) {
		this.repo = repo;
		this.name = name;
	}

	@Override
	public DiscoveryHandle discover (
            final CrcRequest request,
            final DiscoveryListener<CrcDiscoveryResult> listener,
            TerminationEvent event) {
		logger.info("Receiving discovery request {}.", request.getGUID());
		LocalDiscoveryAdapter discovery = new LocalDiscoveryAdapter(request, listener, this.repo, event);
		if (pool.isShutdown()) {
			logger.warn("Unable to start discovery for request {}, because the ExecutorService is already shutdown", request.getGUID());
		}
		else {
			pool.submit(discovery);
		}
		return discovery;
	}

	@Override
	public DiscoveryHandle discover(
            final CrcRequest request,
            final DiscoveryListener<CrcDiscoveryResult> listener) {
		// A no-op event lets the adapter call processEvent without a caller-supplied callback.
		return discover(request, listener, () -> {});
	}
	
	private class LocalDiscoveryThreadFactory implements ThreadFactory {

		private final ThreadGroup group = new ThreadGroup("LocalDiscoveryThreads");
		/**
		 * Counts from 1 within this manager, so threads are named DiscoveryManager followed by the
		 * manager name and Thread-1, Thread-2 and so on.
		 */
		private AtomicInteger numThreads = new AtomicInteger(0);
		
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(group, r, "DiscoveryManager " + name + " - Thread-" + numThreads.incrementAndGet());
		}
	}
	
	public void shutdown () {
		pool.shutdown();
	}
}
