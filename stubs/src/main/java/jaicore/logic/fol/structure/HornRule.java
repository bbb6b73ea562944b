/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

/** A rule: the conclusion holds if all literals of the premise hold. */
public class HornRule {
	private final Monom premise;
	private final Literal conclusion;

	public HornRule(final Monom premise, final Literal conclusion) {
		this.premise = premise;
		this.conclusion = conclusion;
	}

	@Override
	public String toString() {
		return this.premise + " -> " + this.conclusion;
	}
}
