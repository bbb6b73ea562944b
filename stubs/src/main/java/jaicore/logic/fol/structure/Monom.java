/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.Collection;

/** A conjunction of literals. */
public class Monom extends LiteralSet {
	private static final long serialVersionUID = 1L;

	public Monom() {
		super();
	}

	public Monom(final Collection<Literal> literals) {
		super(literals);
	}

	/** A conjunction written as text, its literals joined by "&amp;". */
	public Monom(final String literals) {
		for (String literal : literals.split("&")) {
			this.add(new Literal(literal.trim()));
		}
	}
}
