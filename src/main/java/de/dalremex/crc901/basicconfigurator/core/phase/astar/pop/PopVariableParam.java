package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import jaicore.logic.fol.structure.Type;
import jaicore.logic.fol.structure.VariableParam;

/**
 * The copy of a parameter that belongs to one action ("a&lt;id&gt;.&lt;name&gt;"): it knows its action and
 * whether it is an output of that action (a supplier) or an input.
 */
public class PopVariableParam extends VariableParam {

	private final PoPAction action;
	private final boolean output;

	public PopVariableParam(final String name, final Type type, final PoPAction action, final boolean output) {
		super(name, type);
		this.action = action;
		this.output = output;
	}

	public PoPAction getAction() {
		return this.action;
	}

	public boolean isOutput() {
		return this.output;
	}
}
