/*
 * Matches by comparing the request's and the service's effect conditions as sets of proposition
 * strings, ignoring parameter bindings. A service matches when the shared propositions make up at
 * least the fraction qE of the request's; with qE zero or below, every service matches. Each match
 * yields one result with empty input and output mappings and a null specification.
 */
package de.dalremex.crc901.basicconfigurator.adapter.matcher;

import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.Mapping;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.basic.SetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class PropositionalMatcher extends Matcher {

	public PropositionalMatcher(final CrcRequest request) {
		super(request);
	}
	
	@Override
	public Collection<CrcDiscoveryResult> match(final Operation opAvail) {
		/* obtain propositions */
		boolean matchingSatisfied = true;

		if (this.spec.getqE() > 0) {
			Set<String> reqPropositions = this.opReq.getEffect().getCondition().toPropositionalSet();
			Set<String> servPropositions = opAvail.getEffect().getCondition().toPropositionalSet();
			Collection<String> intersection = SetUtil.intersection(reqPropositions, servPropositions);
			// For example, 3 request propositions with qE 0.5 need 1.5, so 2 shared propositions
			// pass and 1 fails; with no request propositions the bound is 0 and any service
			// passes.
			matchingSatisfied = (intersection.size() >= (reqPropositions.size() * this.spec.getqE()));
		}
		
		/* if matching is okay, return result */
		Collection<CrcDiscoveryResult> results = new ArrayList<>();
		if (matchingSatisfied)
			results.add(new CrcDiscoveryResult(null, new Mapping(new HashMap<>(), new HashMap<>()), this.opReq, opAvail));
		return results;
	}
}
