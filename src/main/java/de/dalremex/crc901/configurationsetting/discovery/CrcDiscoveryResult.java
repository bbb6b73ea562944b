/*
 * Holds one request-to-repository match: the requested and discovered operations, their mapping,
 * and an optional matching specification, all final and set only by the constructor.
 */
package de.dalremex.crc901.configurationsetting.discovery;

import de.dalremex.crc901.configurationsetting.operation.Operation;

/**
 * One match between a requested operation and an operation of the repository.
 */
public class CrcDiscoveryResult {

	private final MatchingSpecification specification;
	private final Mapping mapping;
	private final Operation requestedOperation;
	private final Operation discoveredOperation;

	public CrcDiscoveryResult(final MatchingSpecification specification, final Mapping mapping, final Operation requestedOperation, final Operation discoveredOperation) {
		this.specification = specification;
		this.mapping = mapping;
		this.requestedOperation = requestedOperation;
		this.discoveredOperation = discoveredOperation;
	}

	public Operation getDiscoveredComponent() {
		return this.discoveredOperation;
	}

	public Operation getRequestedOperation() {
		return this.requestedOperation;
	}

	public Mapping getMapping() {
		return this.mapping;
	}

	@Override
	public String toString() {
		// For discovered B, requested A and mapping m this gives "B for A (m, spec)"; the ", spec"
		// part is left out when the specification is null.
		return this.discoveredOperation.getName() + " for " + this.requestedOperation.getName() + " (" + this.mapping + (this.specification != null ? ", " + this.specification : "") + ")";
	}
}
