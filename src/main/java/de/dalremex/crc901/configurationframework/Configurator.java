package de.dalremex.crc901.configurationframework;

/**
 * Configures a requested component from the components that a discovery adapter finds.
 *
 * @param <C>
 *            Type of the components
 * @param <CONF>
 *            Type of the configurations found
 * @param <CRQ>
 *            Type of the configuration requests
 * @param <DRQ>
 *            Type of the discovery requests
 * @param <DR>
 *            Type of the discovery results
 */
public interface Configurator<C extends Component, CONF extends Configuration<C>, CRQ extends Request<C>, DRQ extends Request<C>, DR> {

	/**
	 * Starts the configuration of the request: each configuration found goes to the receiver, and the
	 * termination event fires when the configuration has ended.
	 */
	CancellationHandle configure(CRQ configurationRequest, ConfigurationReceiver<CONF> resultReceiver, DiscoveryAdapter<C, DRQ, DR> discoveryAdapter,
			TerminationEvent terminationEvent);

	CancellationHandle configure(CRQ configurationRequest, ConfigurationReceiver<CONF> resultReceiver, DiscoveryAdapter<C, DRQ, DR> discoveryAdapter);

	/**
	 * Receives each configuration found.
	 */
	interface ConfigurationReceiver<T> {

		void receiveConfigurationResult(T result) throws InterruptedException;
	}

	/**
	 * Handle of a running configuration.
	 */
	interface CancellationHandle {

		/**
		 * Cancels the configuration without notifying its receiver.
		 */
		void cancel() throws InterruptedException;
	}
}
