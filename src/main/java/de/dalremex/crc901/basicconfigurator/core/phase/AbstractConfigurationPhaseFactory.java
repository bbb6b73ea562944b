/*
 * Base for factories that build one phase type from a user query, composition domain and event bus
 * and report that class; also holds the shared default focal list configuration used by phases
 * built without one.
 */
package de.dalremex.crc901.basicconfigurator.core.phase;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

public abstract class AbstractConfigurationPhaseFactory<P extends AbstractConfigurationPhase> {

	private static final RequestFocalListConfig DEFAULT_REQUEST_FOCAL_LIST_CONFIG = new RequestFocalListConfig(50, 500,
			0, 25, 10000, 5000);

	public abstract P getPhaseInstance(final CrcRequest userQuery, final CompositionDomain compDomain,
			final EventBus eventBus);

	public abstract Class<P> getPhaseClass();

	protected static RequestFocalListConfig getDefaultFocalListConfig() {
		return DEFAULT_REQUEST_FOCAL_LIST_CONFIG;
	}
}
