/*
 * Keeps an ordered chain of operation invocations that can be added to, iterated, counted and
 * visited in insertion order. Its realized component is an operation named "Composition". That
 * operation's non-functional vector is folded from the invocations' vectors by the domain's NF
 * module, and its required and provided states are empty.
 */
package de.dalremex.crc901.configurationsetting.operation;

import de.dalremex.crc901.configurationframework.Component;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SequentialComposition implements Component, Configuration<Operation>, Iterable<OperationInvocation> {
	
	private final CompositionDomain domain;
	/**
	 * Insertion order is the order used by visiting, iteration and toString.
	 */
	private List<OperationInvocation> invocationList = new LinkedList<>();
	
	public SequentialComposition(CompositionDomain domain) {
		this.domain = domain;
	}
	
	public void addOperationInvocation(final OperationInvocation invocationToAdd) {
		if (invocationToAdd == null) {
			throw new IllegalArgumentException("Null is not a valid operation invocation.");
		}
		invocationList.add(invocationToAdd);
	}
	
	public void acceptVerifierVisitor(final ICompositionVerifier visitor) {
		for (final OperationInvocation invocation : invocationList) {
			visitor.visit(invocation);
		}
	}
	
	@Override
	public Operation getRealizedComponent() {
		NFModule nfmodule = domain.getNFModule();
		// The fold starts from the module's empty vector, so an empty composition yields that
		// vector unchanged. Each invocation's vector is then aggregated in list order.
		NonFunctionalRequirementVector v = nfmodule.newEmptyVector();
		for (OperationInvocation op : invocationList) {
			v = nfmodule.aggregate(v, op.getOperation().getNonFunctionalRequirements());
		}
		return new Operation("Composition", new ConfigurationState(), new ConfigurationState(),  v);
	}
	
	@Override
	public Iterator<OperationInvocation> iterator() {
		return invocationList.iterator();
	}
	
	public int size() {
		return invocationList.size();
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		boolean firstOp = true;
		
		// Names are joined in order, so invocations of A and then B print as "A => B", and an
		// empty composition prints an empty string.
		for (final OperationInvocation opInv : this) {
			if (firstOp) {
				firstOp = false;
			} else {
				sb.append(" => ");
			}
			sb.append(opInv.getOperation().getName());
		}
		
		return sb.toString();
	}
	
}
