package de.dalremex.crc901.configurationframework;

/**
 * A configuration found for a request, e.g. a composition of operations.
 *
 * @param <C>
 *            Type of the component that the configuration realises
 */
public interface Configuration<C extends Component> {

	/**
	 * @return the component (with its aggregated non-functional vector) that this configuration realises
	 */
	C getRealizedComponent();
}
