package de.dalremex.crc901.configurationsetting.discovery;

import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;

import java.util.Map;

/**
 * The parameters of a match: each input of the discovered operation mapped to the request's parameter
 * that feeds it, and each of the request's variables mapped to the output of the discovered operation
 * that provides it.
 */
public class Mapping {

	private final Map<VariableParam, LiteralParam> inputMapping;
	private final Map<VariableParam, VariableParam> outputMapping;

	public Mapping(final Map<VariableParam, LiteralParam> inputMapping, final Map<VariableParam, VariableParam> outputMapping) {
		this.inputMapping = inputMapping;
		this.outputMapping = outputMapping;
	}

	public Map<VariableParam, LiteralParam> getInputMapping() {
		return this.inputMapping;
	}

	public Map<VariableParam, VariableParam> getOutputMapping() {
		return this.outputMapping;
	}

	@Override
	public String toString() {
		return "inputs " + this.inputMapping + ", outputs " + this.outputMapping;
	}
}
