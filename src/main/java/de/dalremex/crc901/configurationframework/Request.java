package de.dalremex.crc901.configurationframework;

/**
 * A request for a component, e.g. the query for a composition of services.
 *
 * @param <C>
 *            Type of the requested component
 */
public abstract class Request<C extends Component> {

	private final C requestedComponent;

	/**
	 * The component is kept as given.
	 */
	protected Request(final C requestedComponent) {
		this.requestedComponent = requestedComponent;
	}

	public C getRequestedComponent() {
		return this.requestedComponent;
	}
}
