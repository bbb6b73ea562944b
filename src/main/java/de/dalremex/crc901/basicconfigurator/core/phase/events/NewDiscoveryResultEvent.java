/*
 * Pairs a discovery result with the request it belongs to, both fixed at construction. Unlike the
 * other events it does not extend PhaseEvent, so it carries no phase.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

public class NewDiscoveryResultEvent {

	private final CrcDiscoveryResult result;
	private final CrcRequest request;

	public NewDiscoveryResultEvent(final CrcDiscoveryResult newResult, final CrcRequest forRequest) {
		this.result = newResult;
		this.request = forRequest;
	}

	public CrcDiscoveryResult getResult() {
		return this.result;
	}

	public CrcRequest getRequest() {
		return this.request;
	}
}
