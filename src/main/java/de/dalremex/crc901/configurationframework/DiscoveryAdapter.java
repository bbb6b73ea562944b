package de.dalremex.crc901.configurationframework;

/**
 * Discovers the components that match a request.
 *
 * @param <C>
 *            Type of the components
 * @param <RQ>
 *            Type of the discovery requests
 * @param <DR>
 *            Type of the discovery results
 */
public interface DiscoveryAdapter<C extends Component, RQ extends Request<C>, DR> {

	/**
	 * Starts a discovery for the request and returns at once; each match is handed to the listener, and
	 * the termination event fires when the discovery has finished.
	 */
	DiscoveryHandle discover(RQ request, DiscoveryListener<DR> listener, TerminationEvent terminationEvent);

	DiscoveryHandle discover(RQ request, DiscoveryListener<DR> listener);

	/**
	 * Handle of a running discovery.
	 */
	interface DiscoveryHandle {

		/**
		 * Once this returns, no more results reach the listener.
		 */
		void cancel();

		boolean alreadyCanceled();
	}

	/**
	 * Receives the results of a discovery, possibly from the discovery's threads.
	 */
	@FunctionalInterface
	interface DiscoveryListener<R> {

		void receiveDiscoveryResult(R result);
	}
}
