/*
 * Identifies a request by the pair of its owner's contact and a request number. Only that pair
 * decides equality and hashing, while the name only labels the request in toString.
 */
package de.dalremex.crc901.configurationsetting.request;

/**
 * Identifies a request globally: by the contact of its owner and a request number.
 */
public class RequestGUID {

	private final String name;
	private final int requestIID;
	private final String contactGUID;

	public RequestGUID(final String name, final int requestIID, final String contactGUID) {
		this.name = name;
		this.requestIID = requestIID;
		this.contactGUID = contactGUID;
	}

	public int getRequestIID() {
		return this.requestIID;
	}

	public String getContactGUID() {
		return this.contactGUID;
	}

	@Override
	public int hashCode() {
		// For example, a contact hash of 5 and number 2 give 31*5+2 = 157. contactGUID must not be
		// null here or in equals.
		return 31 * this.contactGUID.hashCode() + this.requestIID;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof RequestGUID)) {
			return false;
		}
		final RequestGUID other = (RequestGUID) obj;
		return this.requestIID == other.requestIID && this.contactGUID.equals(other.contactGUID);
	}

	@Override
	public String toString() {
		return this.name + "#" + this.requestIID;
	}
}
