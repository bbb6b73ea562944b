package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import java.util.Objects;
import java.util.Set;

/**
 * Rule in horn clause form over propositional properties.
 */
public class PropHornRule {

	/**
	 * Premise (body) of the Horn Rule: Set of properties which are connected via
	 * AND (\wedge) to a premise
	 */
	private final Set<String> premise;

	/**
	 * Conclusion (head) of the Horn Rule: Set of properties which are connected via
	 * AND (\wedge) to a conclusion
	 */
	private final Set<String> conclusion;

	/**
	 * Non-functional vector of the operation the rule stands for
	 */
	private final NonFunctionalRequirementVector cost;

	/*
	 * Constructor for new horn rule with the given premise, conclusion and cost
	 */
	public PropHornRule(final Set<String> premise, final Set<String> conclusion, final NonFunctionalRequirementVector cost) {
		// Both sets are kept as passed in. Changing them after the rule sits in a hash set changes
		// its hash code, and lookups of that rule then fail.
		this.premise = premise;
		this.conclusion = conclusion;
		this.cost = cost;
	}

	/*
	 * Returns the premise of the horn rule
	 */
	public Set<String> getPremise() {
		return premise;
	}

	/**
	 * Returns the conclusion of the horn rule
	 */
	public Set<String> getConclusion() {
		return conclusion;
	}

	public NonFunctionalRequirementVector getCost() {
		return cost;
	}

	/**
	 * equals-method of Propositional Horn Rule
	 *
	 * @param object
	 *            this method only creates true response (true) If the object is of
	 *            the type PropHornRule and its premise and conclusion are equal to
	 *            the ones of this rule.
	 * @return true if both objects are equals, false otherwise
	 */
	@Override
	public boolean equals(final Object object) {

		if (object == null)
			return false;
		if (!(object instanceof PropHornRule))
			return false;
		PropHornRule other = (PropHornRule) object;
		// Equality compares the contents of the sets, so element order is irrelevant. A null
		// premise or conclusion throws here.
		if (!this.premise.equals(other.getPremise()))
			return false;
		if (!this.conclusion.equals(other.getConclusion()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same two sets that equals compares, so rules with equal content count as
		// duplicates in PropFormula.
		return Objects.hash(premise, conclusion);
	}
}
