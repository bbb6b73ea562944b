package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import jaicore.logic.fol.structure.Literal;

/**
 * A literal flaw f is an element of a partial solution PH that is yet ungrounded. A literal flaw appears if a predessor for
 * a certain literal could not be found.
 */
public class LiteralFlaw extends Flaw {

	private final Literal literal;

	/**
	 * The literal must belong to the action's precondition; otherwise construction fails.
	 */
	public LiteralFlaw(final Literal literal, final PoPAction action) {

		super(action);

		if (!action.getActionPrecondition().getCondition().contains(literal)) {
			throw new IllegalStateException("Cannot create literal flaw for literal " + literal + ", because this does not occur in the precondition of " + action);
		}

		this.literal = literal;
	}

	public String getProperty() {
		return this.literal.getProperty();
	}

	int getNumberOfParameters() {
		return this.literal.getParameters().size();
	}

	@Override
	public String toString() {
		return "LiteralFlaw [literal=" + this.literal + "]";
	}

	public Literal getLiteral() {
		return this.literal;
	}

	@Override
	public PoPAction getAction() {
		return super.action;
	}

	@Override
	public int hashCode() {
		// Hash and equality use the literal and the action, so flaws with equal literals from
		// different actions stay apart in an Agenda.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.literal == null) ? 0 : this.literal.hashCode());
		result = prime * result + this.action.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance is never equal to a LiteralFlaw.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		LiteralFlaw other = (LiteralFlaw) obj;
		if (this.literal == null) {
			if (other.literal != null) {
				return false;
			}
		} else if (!this.literal.equals(other.literal)) {
			return false;
		}
		return this.action.equals(other.action);
	}

}
