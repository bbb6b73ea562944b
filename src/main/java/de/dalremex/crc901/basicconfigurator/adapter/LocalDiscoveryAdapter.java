/*
 * Runs one discovery request against a local operation repository on a worker thread and passes
 * matches to a listener. run waits briefly and, unless cancelled, calls matchAll. matchAll picks
 * one matcher from the request's matching specification and walks every repository operation. It
 * prunes operations whose non-functional requirements violate the request's, and forwards each
 * non-empty result collection to the listener. cancel and the delivery block synchronize on the
 * adapter, so once cancel returns, no further result reaches the listener. The termination event
 * fires whenever matchAll returns, including an early return after cancellation, but not when it
 * throws.
 */
package de.dalremex.crc901.basicconfigurator.adapter;

import de.dalremex.crc901.basicconfigurator.adapter.matcher.BackwardMatcher;
import de.dalremex.crc901.basicconfigurator.adapter.matcher.Matcher;
import de.dalremex.crc901.basicconfigurator.adapter.matcher.PropositionalMatcher;
import de.dalremex.crc901.basicconfigurator.adapter.matcher.RegularMatcher;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationframework.TerminationEvent;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local discovery adapter can match a request against the operations in a local repository.
 */
public class LocalDiscoveryAdapter implements Runnable, DiscoveryAdapter.DiscoveryHandle {

	private final RequestGUID id;
	/**
	 * Delay in milliseconds before matching starts; a cancel that arrives during this delay stops
	 * the run before any matcher is built.
	 */
	private static final long sleepTime = 50;
	private static final Logger logger = LoggerFactory.getLogger(LocalDiscoveryAdapter.class);

	private final CrcRequest request;
	private final DiscoveryAdapter.DiscoveryListener<CrcDiscoveryResult> listener;
	private final OperationRepository opRepo;
	private final TerminationEvent event;
	/**
	 * Shared between the thread running matchAll and callers of cancel; it is checked after each
	 * match and again under the lock before delivery.
	 */
	private final AtomicBoolean isCanceled;

	public LocalDiscoveryAdapter(final CrcRequest request, final DiscoveryAdapter.DiscoveryListener<CrcDiscoveryResult> listener,
			final OperationRepository pOpRepo, final TerminationEvent pTerminationEvent) {
		super();
		this.request = request;
		this.listener = listener;
		this.isCanceled = new AtomicBoolean(false);
		this.id = request.getGUID();
		this.opRepo = pOpRepo;
		this.event = pTerminationEvent;
	}

	@Override
	public void run() {

		try {
			// An interrupt during this sleep only prints a stack trace, and the run then continues
			// to the cancel check.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (this.isCanceled.get())
			return;

		try {
			matchAll();
			// Also reached when matchAll returned early because of cancellation; an
			// InterruptedException from a matcher skips it.
			this.event.processEvent();
		} catch (InterruptedException iex) {
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous: it returns only after the whole repository has been scanned or a cancel has
	 * been seen, so it can also be called directly on the caller's thread.
	 */
	public void matchAll() throws InterruptedException {
		MatchingSpecification reqspec = this.request.getMatchingSpecification();
		Operation reqOp = this.request.getRequestedComponent();
		logger.info("#{}: Starting Discovery for query {} with requested operation {} and specification {}", id,
				request.getGUID(), request.getRequestedComponent(), reqspec);
		Matcher matcher = null;
		// If a specification reports both kinds, the propositional matcher wins over the backward
		// one; otherwise the regular matcher is used.
		if (reqspec.isPropositionalRequest())
			matcher = new PropositionalMatcher(this.request);
		else if (reqspec.isBackwardRequest())
			matcher = new BackwardMatcher(this.request);
		else
			matcher = new RegularMatcher(this.request);
		
		// Counts services that produced results, not individual results, so a service yielding
		// three mappings adds one.
		int resultsSent = 0;

		// Loop serially over each service and call the respective matcher
		int i = 1;
		int total = this.opRepo.size();
		for (Operation service: this.opRepo) {
			
			logger.info("#{}: Discovery starts matching for service {}/{}: {}", id, i++, total, service);
			
			/* check whether the capacity of the service is superset of what the requestor asks */
			if (reqOp.getNonFunctionalRequirements().isViolatedBy(service.getNonFunctionalRequirements())) {
				logger.info("#{}: Discovery prunes service {}, because its NonFunctionalRequirements {} exceed {}", id, service.getName(), service.getNonFunctionalRequirements(), reqOp.getNonFunctionalRequirements());
				continue;
			}
			else {
				logger.debug("#{}: Discovery considers this service because its NonFunctionalRequirements {} do not exceed {}", id, service.getNonFunctionalRequirements(), reqOp.getNonFunctionalRequirements());
			}
			
			// Matching may take long, so the flag is checked right after it; a cancel during
			// matching drops this service's results.
			Collection<CrcDiscoveryResult> results = matcher.match(service);
			if (this.isCanceled.get()) {
				return;
			}
			if (results != null && !results.isEmpty()) {
				// The lock is shared with cancel, so the flag re-check and the deliveries cannot
				// interleave with a cancellation.
				synchronized (this) {
					if (this.isCanceled.get()) {
						return;
					}
					for (CrcDiscoveryResult result : results) {
						/* now send the match to the requestor */
						listener.receiveDiscoveryResult(result);
					}
					resultsSent ++;
					logger.info("#{}: Discovery result sent for service {}", id, reqOp);
				}
			}
		}
		logger.info("#{}: Finished Discovery of query {}. {} matching results were sent.", id, request.getGUID(), resultsSent);
	}

	@Override
	public synchronized void cancel() {
		this.isCanceled.set(true);
		logger.info("Discovery for query " + this.request.getGUID() + " was cancelled.");
	}

	@Override
	public boolean alreadyCanceled() {
		return this.isCanceled.get();
	}

}
