package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import jaicore.logic.fol.structure.VariableParam;

/**
 * A type flaw appears if an input of an action has no supplying output yet.
 */
public class TypeFlaw extends Flaw {

	private final VariableParam param;

	public TypeFlaw(final PoPAction action, final VariableParam param) {
		super(action);
		this.param = param;
	}

	public VariableParam getParam() {
		return this.param;
	}

	@Override
	public String toString() {
		return "TypeFlaw [param=" + this.param + "]";
	}

	@Override
	public int hashCode() {
		// The param's name carries the id of its action, so the param alone tells flaws apart.
		return this.param.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof TypeFlaw && this.param.equals(((TypeFlaw) obj).param);
	}
}
