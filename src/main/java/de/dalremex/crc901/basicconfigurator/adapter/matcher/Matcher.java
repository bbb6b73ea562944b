/*
 * Base for matchers that test one available operation against a request; it caches the request's
 * GUID string, requested operation and matching specification for subclasses.
 * LocalDiscoveryAdapter builds one matcher per request and calls match once per repository
 * operation; a null or empty collection counts as no match.
 */
package de.dalremex.crc901.basicconfigurator.adapter.matcher;

import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import java.util.Collection;

public abstract class Matcher {
	
	protected final String id;
	protected final Operation opReq;
	protected final MatchingSpecification spec;
	
	public Matcher(final CrcRequest request) {
		super();
		this.id = request.getGUID().toString();
		this.opReq = request.getRequestedComponent();
		this.spec = request.getMatchingSpecification();
	}
	
	public abstract Collection<CrcDiscoveryResult> match(final Operation opAvail) throws InterruptedException;
	
}
