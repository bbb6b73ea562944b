/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A literal: a property name, a sign and an ordered list of parameters. A leading "!" in a given
 * property means negated; the boolean of the constructors means "negated" too (and negates a
 * property that carries a "!" back).
 */
public class Literal {
	private final String propertyName;
	private final List<LiteralParam> parameters;
	private boolean negated;

	/** A literal written as text: "p", "!p" or "p(x,y)", whose parameters become untyped variables. */
	public Literal(final String property) {
		this(property.split("\\(")[0].trim(), parseVariables(property), false);
	}

	public Literal(final String property, final boolean negated) {
		this(property, Collections.emptyList(), negated);
	}

	public Literal(final String property, final LiteralParam param) {
		this(property, Collections.singletonList(param), false);
	}

	public Literal(final String property, final List<? extends LiteralParam> parameters) {
		this(property, parameters, false);
	}

	public Literal(final String property, final List<? extends LiteralParam> parameters, final boolean negated) {
		boolean bang = property.startsWith("!");
		this.propertyName = bang ? property.substring(1) : property;
		this.negated = bang != negated;
		this.parameters = new ArrayList<>(parameters);
	}

	private static List<VariableParam> parseVariables(final String text) {
		List<VariableParam> params = new ArrayList<>();
		int open = text.indexOf('(');
		if (open >= 0) {
			for (String name : text.substring(open + 1, text.lastIndexOf(')')).split(",")) {
				if (!name.trim().isEmpty()) {
					params.add(new VariableParam(name.trim()));
				}
			}
		}
		return params;
	}

	/** @return the name, with a leading "!" iff the literal is negated */
	public String getProperty() {
		return (this.negated ? "!" : "") + this.propertyName;
	}

	public String getPropertyName() {
		return this.propertyName;
	}

	public boolean isNegated() {
		return this.negated;
	}

	public List<LiteralParam> getParameters() {
		return Collections.unmodifiableList(this.parameters);
	}

	/** @return the variables among the parameters, in their positional order */
	public List<VariableParam> getVariableParams() {
		return this.parameters.stream().filter(p -> p instanceof VariableParam).map(p -> (VariableParam) p).collect(Collectors.toList());
	}

	/** Flips the sign of this literal in place. */
	public Literal toggleNegation() {
		this.negated = !this.negated;
		return this;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.getProperty(), this.parameters);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Literal)) {
			return false;
		}
		Literal other = (Literal) obj;
		return this.negated == other.negated && this.propertyName.equals(other.propertyName) && this.parameters.equals(other.parameters);
	}

	@Override
	public String toString() {
		return this.getProperty() + this.parameters.stream().map(LiteralParam::getName).collect(Collectors.joining(",", "(", ")"));
	}
}
