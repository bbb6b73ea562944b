/*
 * Wraps a request queued for dispatch; compareTo returns 0 for every pair, so the phase's priority
 * queue imposes no order unless overridden.
 */
package de.dalremex.crc901.basicconfigurator.core.phase;

import de.dalremex.crc901.configurationsetting.request.CrcRequest;

public class AbstractPendingRequest implements Comparable<AbstractPendingRequest> {

	private final CrcRequest request;

	public AbstractPendingRequest(final CrcRequest request) {
		this.request = request;
	}

	public final CrcRequest getRequest() {
		return request;
	}

	@Override
	public int compareTo(AbstractPendingRequest o) {
		return 0;
	}

}
