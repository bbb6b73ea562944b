package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An partial composition node represents the result of the binding of an action to a literal flaw.
 * This binding can be a clause or operation application, an operation invocation, or an constant binding.
 * An binding result simplifies the initialization of the varibles, which are defined in the binding and specifies
 * them in an appropriate way.
 */
public class PartialCompositionNode {
	/**
	 * The counter is shared by all nodes and searches and is never reset. It gives unique,
	 * increasing numbers even across threads.
	 */
	private final static AtomicInteger nextNumber = new AtomicInteger(0);
	private final int number = nextNumber.getAndIncrement();

	private final Resolver resolver;
	private final Agenda addedFlaws;
	private final int numberOfLiteralFlaws;
	private final int numberOfTypeFlaws;
	private final NonFunctionalRequirementVector additionalNFs;

	/**
	 * Literal flaws come before type flaws in the parameters, which is the reverse of the
	 * assignment order. The agenda is stored as given, not copied.
	 */
	PartialCompositionNode(final Resolver resolver, final Agenda addedLiterals, final int numberOfLiteralFlaws, final int numberOfTypeFlaws, final NonFunctionalRequirementVector additionalnfs) {
		this.resolver = resolver;
		this.addedFlaws = addedLiterals;
		this.numberOfTypeFlaws = numberOfTypeFlaws;
		this.numberOfLiteralFlaws = numberOfLiteralFlaws;
		this.additionalNFs = additionalnfs;
	}

	/**
	 * This method returns additional Binding produces by an appropriate action
	 *
	 * @return the Binding, that needs to be added to the besteNode if appliedAction is added to the besteNode
	 */
	Binding getAdditionalBinding() {
		// Reads from the resolver on every call instead of keeping its own copy.
		return this.resolver.getAugmentedBinding();
	}

	/**
	 * @return the #resolvedLiteral of this node
	 */
	public Flaw getResolvedFlaw() {
		return this.resolver.getResolvedFlaw();
	}

	/**
	 * This method returns the #addedLiterals of this Node
	 */
	public Agenda getAddedFlaws() {
		return this.addedFlaws;
	}

	/**
	 * This method returns the action applied to the best-node
	 *
	 * @return the #appliedAction of the bestNode
	 */
	public PoPAction getAppliedAction() {
		return this.resolver.getAction();
	}

	/**
	 * @return the number of unfullfilled Literals needed to fullfill to achive a goal configuration state
	 */
	int getNumberOfLiteralFlaws() {
		return this.numberOfLiteralFlaws;
	}

	/**
	 * @return the number of type flaws of this node
	 */
	int getNumberOfTypeFlaws() {
		return this.numberOfTypeFlaws;
	}

	/**
	 * @return the additionalNFs is a vector consisting of the nonFunctional metrics, which the applyed Action contributes to the overall NF requirement vector.
	 */
	public NonFunctionalRequirementVector getAdditionalnfs() {
		return this.additionalNFs;
	}

	public int getNumber() {
		return this.number;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("PartialCompositionNode #");
		sb.append(this.number);
		sb.append(": ");
		sb.append("appliedAction: ");
		sb.append(this.resolver.getAction());
		sb.append("; resolvedLiteral: ");
		sb.append(this.getResolvedFlaw());
		sb.append("; addedLiterals: ");
		sb.append(this.addedFlaws);
		sb.append("; additionalBinding");
		sb.append(this.getAdditionalBinding());
		sb.append("; numberOfUnfullfilledLiterals: ");
		sb.append(this.numberOfLiteralFlaws);
		sb.append("; additionalNFs: ");
		sb.append(this.additionalNFs);
		return sb.toString();
	}
}
