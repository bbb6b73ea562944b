/*
 * Turns a generic action template into a plan-specific action with its own id. Each input and
 * output parameter is renamed into a PopVariableParam bound to this action, and the pre- and
 * postconditions are rewritten over those renamed parameters. Equality and hashing rely on the id
 * alone.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.VariableParam;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class PoPAction {

	/**
	 * Shared by all instances; each constructor call takes the current value as its id and then
	 * increments it.
	 */
	private static int counter = 0;

	private int id;
	/**
	 * Maps each original parameter to its renamed copy; it is filled only in the constructor.
	 */
	private final Map<VariableParam, VariableParam> instantiationMap = new HashMap<>();
	private Collection<PopVariableParam> inputs;
	private Collection<PopVariableParam> outputs;
	private ConfigurationState precondition;
	private ConfigurationState postcondition;

	PoPAction(Collection<VariableParam> pInputs, Collection<VariableParam> pOutputs, ConfigurationState pPrecondition,
			ConfigurationState pPostcondition) {
		id = counter++;
		// A parameter that is both input and output is mapped once and flagged as output; for id
		// 3, parameter x becomes "a3.x".
		for (VariableParam p : SetUtil.union(pInputs, pOutputs)) {
			PopVariableParam mappedParam = new PopVariableParam("a" + id + "." + p.getName(), p.getType(), this, pOutputs.contains(p));
			instantiationMap.put(p, mappedParam);
		}
		// The input and output lists keep the order of the given collections, but they point to
		// the mapped parameters.
		this.inputs = pInputs.stream().map(i -> (PopVariableParam) instantiationMap.get(i)).collect(Collectors.toList());
		this.outputs = pOutputs.stream().map(o -> (PopVariableParam) instantiationMap.get(o)).collect(Collectors.toList());
		this.precondition = new ConfigurationState(pPrecondition, instantiationMap);
		this.postcondition = new ConfigurationState(pPostcondition, instantiationMap);
	}

	public int getId() {
		return id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id is hashed, matching equals, so two actions with identical contents but
		// different ids stay distinct.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PoPAction other = (PoPAction) obj;
		if (id != other.id) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PoP-Action (");
		sb.append(this.getActionInputs());
		sb.append(", ");
		sb.append(this.getActionOutputs());
		sb.append(", ");
		sb.append(this.getActionPrecondition());
		sb.append(", ");
		sb.append(this.getActionPostcondition());
		sb.append(")");
		return sb.toString();
	}

	public Collection<PopVariableParam> getActionInputs() {
		return (inputs);
	}

	public Collection<PopVariableParam> getActionOutputs() {
		return (outputs);
	}

	public ConfigurationState getActionPrecondition() {
		return (precondition);
	}

	public ConfigurationState getActionPostcondition() {
		return (postcondition);
	}

	/**
	 * Returns null for a parameter that was not among this action's inputs or outputs.
	 */
	public PopVariableParam getMappedParameter(VariableParam p) {
		return ((PopVariableParam) instantiationMap.get(p));
	}

}
