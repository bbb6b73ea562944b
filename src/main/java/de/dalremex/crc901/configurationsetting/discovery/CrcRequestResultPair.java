/*
 * Both references are final and set only by the constructor, with no null check, so a pair keeps
 * exactly the request and result it was built with.
 */
package de.dalremex.crc901.configurationsetting.discovery;

import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * A discovery result with the request that produced it.
 */
public class CrcRequestResultPair {

	private final CrcRequest request;
	private final CrcDiscoveryResult result;

	public CrcRequestResultPair(final CrcRequest request, final CrcDiscoveryResult result) {
		this.request = request;
		this.result = result;
	}

	public CrcRequest getRequest() {
		return this.request;
	}

	public CrcDiscoveryResult getResult() {
		return this.result;
	}
}
