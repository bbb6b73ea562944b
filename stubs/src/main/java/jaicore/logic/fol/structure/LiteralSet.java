/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** A set of literals. */
public class LiteralSet extends HashSet<Literal> {
	private static final long serialVersionUID = 1L;

	public LiteralSet() {
		super();
	}

	public LiteralSet(final Literal literal) {
		this.add(literal);
	}

	public LiteralSet(final Collection<Literal> literals) {
		this(literals, null);
	}

	/**
	 * A set of fresh copies of the given literals, in which each parameter that is a key of the map is
	 * replaced by the object it is mapped to; a null map copies.
	 */
	public LiteralSet(final Collection<Literal> literals, final Map<? extends LiteralParam, ? extends LiteralParam> mapping) {
		for (Literal l : literals) {
			List<LiteralParam> params = l.getParameters().stream().map(p -> mapping != null && mapping.containsKey(p) ? mapping.get(p) : p).collect(Collectors.toList());
			this.add(l instanceof InterpretedLiteral ? new InterpretedLiteral(l.getProperty(), params) : new Literal(l.getProperty(), params));
		}
	}

	public Set<LiteralParam> getParameters() {
		Set<LiteralParam> params = new LinkedHashSet<>();
		this.forEach(l -> params.addAll(l.getParameters()));
		return params;
	}

	public Set<VariableParam> getVariableParams() {
		Set<VariableParam> params = new LinkedHashSet<>();
		this.forEach(l -> params.addAll(l.getVariableParams()));
		return params;
	}

	public Set<ConstantParam> getConstantParams() {
		return this.getParameters().stream().filter(p -> p instanceof ConstantParam).map(p -> (ConstantParam) p).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<InterpretedLiteral> getInterpretedLiterals() {
		return this.stream().filter(l -> l instanceof InterpretedLiteral).map(l -> (InterpretedLiteral) l).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return the literals of that (bare) name, of either sign */
	public Set<Literal> getLiteralsWithPropertyName(final String propertyName) {
		return this.stream().filter(l -> l.getPropertyName().equals(propertyName)).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return the properties of the literals, with their signs and without their parameters */
	public Set<String> toPropositionalSet() {
		return this.stream().map(Literal::getProperty).collect(Collectors.toCollection(HashSet::new));
	}

	/** @return false iff the set holds a literal and its negation */
	public boolean isConsistent() {
		for (Literal l : this) {
			if (this.contains(new Literal(l.getPropertyName(), l.getParameters(), !l.isNegated()))) {
				return false;
			}
		}
		return true;
	}
}
