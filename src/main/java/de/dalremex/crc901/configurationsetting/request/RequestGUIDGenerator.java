package de.dalremex.crc901.configurationsetting.request;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates unique GUIDs for the requests of one owner; safe to share between threads.
 */
public class RequestGUIDGenerator {

	private final String contactGUID;
	private final AtomicInteger counter = new AtomicInteger();

	/**
	 * @param contactGUID
	 *            the contact of the owner, carried by every GUID generated
	 * @param flag
	 *            only true is ever passed; it changes nothing
	 */
	public RequestGUIDGenerator(final String contactGUID, final boolean flag) {
		this.contactGUID = contactGUID;
	}

	public RequestGUID generateGUID() {
		final int id = this.counter.incrementAndGet();
		return new RequestGUID(this.contactGUID, id, this.contactGUID);
	}
}
