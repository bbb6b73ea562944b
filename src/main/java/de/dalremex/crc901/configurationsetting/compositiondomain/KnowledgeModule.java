package de.dalremex.crc901.configurationsetting.compositiondomain;

import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.HornFormula;
import jaicore.logic.fol.structure.HornRule;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.Monom;

import java.util.HashSet;

/**
 * This class implements a knowledge module, representing a set of Horn clauses,
 * representing either rule- or fact-based knowledge.
 */
public class KnowledgeModule extends HashSet<Clause> {
	private static final long serialVersionUID = -2990185748704349154L;
	/**
	 * Kept in step with the clause set by add.
	 */
	private HornFormula hornFormula = new HornFormula();

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		boolean nonLeading = false;
		for (final Clause rule : this) {
			if (nonLeading) {
				sb.append("; ");
			} else {
				nonLeading = true;
			}
			sb.append(rule.toString());
		}
		return sb.toString();
	}

	/**
	 * A new clause with n literals yields n Horn rules, each literal in turn being the conclusion
	 * and the negated remainder the premise. For example {a, b, c} gives a from !b,!c, then b from
	 * !a,!c, then c from !a,!b. A duplicate clause adds no rules.
	 */
	@Override
	public boolean add(final Clause c) {
		if (super.add(c)) {
			for (Literal conclusion : c) {
				Monom premise = new Monom();
				for (Literal lit : c) {
					if (!lit.equals(conclusion)) {
						premise.add(new Literal(lit.getPropertyName(), lit.getParameters(), !lit.isNegated()));
					}
				}

				this.hornFormula.add(new HornRule(premise, conclusion));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the live formula, not a copy.
	 */
	public HornFormula asHornFormula() {
		return this.hornFormula;
	}
}
