/*
 * Carries a request for an Operation with a request GUID, a domain, a matching specification, a
 * timeout and an origin request GUID, all set once in the constructor and then only read through
 * getters. The non-functional requirements are not stored here but are read from the requested
 * operation on each call.
 */
package de.dalremex.crc901.configurationsetting.request;

import de.dalremex.crc901.configurationframework.Request;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.Operation;

public class CrcRequest extends Request<Operation> {

	private RequestGUID guid; // set from outside via the constructor
	private String domain;
	private MatchingSpecification matchSpec;
	private long timeout;
	private RequestGUID originRequestGUID;

	public CrcRequest(RequestGUID guid, Operation requestedOperation, String domain, MatchingSpecification matchingSpecification, long timeout, RequestGUID originRequestGUID) {
		// Hands the operation to Request, from which getRequestedComponent later returns it.
		super(requestedOperation);

		this.guid = guid;
		this.domain = domain;
		this.matchSpec = matchingSpecification;
		this.timeout = timeout;
		this.originRequestGUID = originRequestGUID;
	}

	public RequestGUID getGUID() {
		return guid;
	}

	public String getDomain() {
		return domain;
	}

	public MatchingSpecification getMatchingSpecification() {
		return matchSpec;
	}

	public NonFunctionalRequirementVector getNonFunctionalRequirements() {
		// Delegates to the requested operation, so it reflects that operation's current vector
		// rather than a copy taken at construction.
		return this.getRequestedComponent().getNonFunctionalRequirements();
	}

	public long getTimeout() {
		return timeout;
	}
	
	public RequestGUID getOriginRequestGUID() {
		return originRequestGUID;
	}

}
