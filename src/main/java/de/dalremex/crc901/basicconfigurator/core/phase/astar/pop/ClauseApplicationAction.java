package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.Literal;

import java.util.ArrayList;

/**
 * A clause application action is an action that applies a clause to the current configuration state. I.e. it replaces a property with its conditions. As clause actions do not have effects.
 */
public final class ClauseApplicationAction extends PoPAction {
	private final Clause clause;

	/**
	 * This method computes the precondition of the given clause's premise
	 *
	 * @param clause
	 * @param head
	 * @return the non-parametrized combination of the clause's premise
	 */
	private static ConfigurationState getPremiseOfClause(final Clause clause, final Literal head) {
		ConfigurationState premise = new ConfigurationState();
		premise.addAllVars(clause.getVariableParams());
		for (Literal l : clause) {
			if (!l.equals(head)) {
				premise.addLiteral(new Literal(l.getPropertyName(), l.getParameters(), !l.isNegated()));
			}
		}
		return premise;
	}

	private static ConfigurationState getConclusionOfClause(final Literal head) {
		ConfigurationState conclusion = new ConfigurationState();
		conclusion.addLiteral(head);
		return conclusion;
	}

	public ClauseApplicationAction(final Clause clause, final Literal head) {
		// A clause application declares no outputs, so it introduces no new variables. Its
		// precondition is the premise and its effect is the head alone.
		super(clause.getVariableParams(), new ArrayList<>(), getPremiseOfClause(clause, head), getConclusionOfClause(head));
		this.clause = clause;
	}

	/**
	 * Returns the clause associated to this action.
	 *
	 * @return The clause, which is associated to the action.
	 */
	public Clause getClause() {
		return this.clause;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Clause application: ");
		sb.append(super.toString());
		return sb.toString();
	}
}
