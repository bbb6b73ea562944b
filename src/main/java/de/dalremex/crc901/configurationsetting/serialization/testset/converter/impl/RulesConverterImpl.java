/*
 * Reads and writes the rules segment, where a line has the form variables;clause. The line is
 * turned into a Clause whose literals may refer to the declared variables, and the rule is stored
 * in the composition domain's knowledge module. serialize writes each stored rule back in the same
 * variables;clause form.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.util.LiteralConverterUtil;
import de.dalremex.crc901.configurationsetting.serialization.util.VariableParamConverterUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RulesConverterImpl extends Converter<String,LiteralSet>{
	
	protected RulesConverterImpl() {
		super("rules");
	}

	private final String VARIABLE = "\\w+(:\\w+)?";

	private final String VARIABLE_LIST = "(" + VARIABLE + ",)*" + VARIABLE;

	private final String LITERAL = "!?\\w+\\(" + VARIABLE_LIST + "\\)";

	private final String CLAUSE = "(" + LITERAL + "\\|)*" + LITERAL;

	public final String RULE = VARIABLE_LIST + ";" + CLAUSE;

	@Override
	public LiteralSet convertStringToObject(final String line) throws IOException {
		String[] ruleSplit = line.split(";");

		// For "x:T,y;P(x)|!Q(y)" the split gives "x:T,y" and "P(x)|!Q(y)". A line with no
		// semicolon is read as a clause alone with no declared variables, and any pieces after a
		// second semicolon are dropped.
		String variableString = ruleSplit.length > 1 ? ruleSplit[0] : null;
		String condition = ruleSplit.length > 1 ? ruleSplit[1] : ruleSplit[0];

		Map<String, VariableParam> variableMap = new HashMap<>();
		if (variableString != null) {
			Set<VariableParam> variableSet = VariableParamConverterUtil.convertStringToIOParamSet(variableString, compDomain.getTypeModule());
			for (VariableParam variable : variableSet) {
				variableMap.put(variable.getName(), variable);
			}
		}
		// The cast throws ClassCastException if the condition parser returns anything other than a
		// Clause.
		Clause rule = (Clause) LiteralConverterUtil.convertStringToCondition(condition, variableMap, false, compDomain.getInterpretedLiteralNames(),compDomain.getTypeModule());

		compDomain.getKnowledgeModule().add(rule);
		return rule;
	}

	
	@Override
	public void convertAndAddToRepo(final String serializedData) throws IOException {
		// The rule is already stored inside convertStringToObject, so the returned value is not
		// needed here.
		convertStringToObject(serializedData);
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		for(LiteralSet rule : pSerializationWrapper.getCompositionDomain().getKnowledgeModule()){
			sb.append(VariableParamConverterUtil.convertIOParamSetToString(rule.getVariableParams())+";"+LiteralConverterUtil.convertConditionToString(rule, false)+"\n");
		}
		
		return sb.toString();
	}

}
