/*
 * Immutable record of one way to resolve a flaw: the flaw, the action that resolves it, the
 * binding entries it adds, and whether that action is newly inserted rather than reused.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

public class Resolver {
	private final Flaw resolvedFlaw;
	private final PoPAction action;
	private final Binding augmentedBinding;
	private final boolean newAction;

	public Resolver(Flaw resolvedFlaw, PoPAction action, Binding augmentedBinding, boolean newAction) {
		super();
		// A binding must always be present, even if it adds nothing, so later code can merge it
		// without a null check.
		if (augmentedBinding == null)
			throw new IllegalArgumentException("Binding passed to a resolver must not be null");
		this.resolvedFlaw = resolvedFlaw;
		this.action = action;
		this.augmentedBinding = augmentedBinding;
		this.newAction = newAction;
	}

	public Flaw getResolvedFlaw() {
		return resolvedFlaw;
	}

	public PoPAction getAction() {
		return action;
	}

	public Binding getAugmentedBinding() {
		return augmentedBinding;
	}

	public boolean isNewAction() {
		return newAction;
	}

	@Override
	public String toString() {
		return "Resolver [resolvedFlaw=" + resolvedFlaw + ", action=" + action + ", augmentedBinding="
				+ augmentedBinding + ", newAction=" + newAction + "]";
	}

}
