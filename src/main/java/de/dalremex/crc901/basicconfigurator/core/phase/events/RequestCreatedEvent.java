package de.dalremex.crc901.basicconfigurator.core.phase.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * This class represents a new request.
 */
public class RequestCreatedEvent<T> extends PhaseEvent {

	/**
	 * Assigned request.
	 */
	private final CrcRequest request;

	/**
	 * Node that caused the request.
	 */
	private final T cause;

	/**
	 * Constructor assigning new request to event.
	 * 
	 * @param pPhase
	 *            phase which caused the event.
	 * @param newRequest
	 *            new request
	 * @param cause
	 *            node that caused the request.
	 */
	public RequestCreatedEvent(final AbstractConfigurationPhase pPhase, final CrcRequest newRequest, final T cause) {
		super(pPhase);
		this.request = newRequest;
		// cause has the unbounded type T, so listeners must know which node type the emitting
		// phase uses before casting it.
		this.cause = cause;
	}

	/**
	 * Getter of field request.
	 * 
	 * @return the field request.
	 */
	public CrcRequest getRequest() {
		return this.request;
	}

	/**
	 * Getter of field cause.
	 * 
	 * @return the field cause.
	 */
	public T getCause() {
		return this.cause;
	}
}
