package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.HornRule;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.Monom;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.logic.fol.util.LogicUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleMatcher {

	/* logging */
	private static final Logger logger = LoggerFactory.getLogger(RuleMatcher.class);

	private static final String NEW_VAR_NAME = "newVar";

	/**
	 * For each knowledge-module clause and each type-correct mapping of its variables onto state
	 * parameters, builds a Horn rule and the state that remains after applying that rule
	 * backwards. Rules that compare equal overwrite earlier entries in the map.
	 */
	public static Map<HornRule, ConfigurationState> matchRulesForState(final ConfigurationState state,
			final CompositionDomain compDomain) throws InterruptedException {
		Map<HornRule, ConfigurationState> output = new HashMap<HornRule, ConfigurationState>();
		Collection<VariableParam> varsInState = state.getVariableParams();
		// go through the knowledge module
		for (Clause candidateRule : compDomain.getKnowledgeModule()) {
			// check quickly if there is a propositional match. If there is none
			// we don't have to consider the rule...
			boolean containsALiteral = false;
			Set<String> statePropositionalSet = state.getCondition().toPropositionalSet();
			// One shared predicate name is enough to keep the clause. A clause with none cannot
			// intersect the state under any mapping, so the costly mapping enumeration is skipped.
			for (String propertyName : candidateRule.toPropositionalSet()) {
				if (statePropositionalSet.contains(propertyName)) {
					containsALiteral = true;
					break;
				}
			}

			// check for domain matches
			if (containsALiteral) {
				logger.debug("Considering clause {} in the expansion of node with state {}", candidateRule, state);

				// compute all possible mappings between variables in the
				// clause and parameters in state
				Collection<Map<VariableParam, LiteralParam>> allMappings = SetUtil
						.allMappings(candidateRule.getVariableParams(), state.getAllParams(), false, false, false);

				// go through all of the mappings and check whether the result
				// in a
				// successful application of this clause
				mappingsLoop: for (Map<VariableParam, LiteralParam> possibleMapping : allMappings) {
					// check whether the variables map to parameters of the
					// right class
					// (Important: Do only do this now, i.e. if we are after
					// the
					// propositional match, so test quickly if we can reject
					// the rule
					// before starting heavy logic)
					boolean typesDoMatch = true;
					// A variable accepts a parameter of its own type or of a subtype. Every pair
					// is checked.
					for (VariableParam var : possibleMapping.keySet())
						if (!var.getType().isSuperTypeOf(possibleMapping.get(var).getType()))
							typesDoMatch = false;

					if (!typesDoMatch) {
						logger.debug("Outsorting mapping {} due to type mismatch.", possibleMapping);
						continue mappingsLoop;
					}

					// See if the unification of the mapped rule succeeds and
					// unambigously
					LiteralSet mappedRule = new LiteralSet(candidateRule, possibleMapping);
					LiteralSet intersection = LogicUtil.intersectionOfLiteralSets(mappedRule, state.getCondition());
					// Zero means the mapped clause touches no state literal. More than one would
					// leave no single conclusion, and the rule head needs exactly one.
					if (intersection.size() != 1) {
						logger.debug("Outsorting mapping {} due to match of several literals.", possibleMapping);
						continue mappingsLoop;
					}
					// check whether some of the variables in the mappedRule are
					// free
					// variables
					if (intersection.getVariableParams().size() > possibleMapping.size()) {
						logger.debug(
								"Outsorting mapping {} because more variables need to be bound than are defined in the mapping.",
								possibleMapping);
						continue mappingsLoop;
					}

					// if the reduction process yields a single literal to
					// eliminate then we
					// have to do so
					// here we found an applicable rewriting rule!
					logger.debug("Keeping mapping {}.", possibleMapping);

					// find out which variables in the remaining monom of the
					// applied clause are not yet fixed
					Monom leftLiteralsForPremise = new Monom(
							LogicUtil.differenceOfLiteralSets(mappedRule, intersection));

					// determine which variables in the new rule are not fixed
					// by the
					// mapping
					HashSet<LiteralParam> mappingParams = new HashSet<LiteralParam>();
					mappingParams.addAll(possibleMapping.values());
					// Only parameters of the remaining literals that the mapping did not bind are
					// open. Constants among them are kept as they are; only variables get fresh
					// names.
					Collection<LiteralParam> openParams = SetUtil.difference(leftLiteralsForPremise.getParameters(),
							mappingParams);

					// make up a new variable mapping for the rule
					Map<VariableParam, VariableParam> newVarMap = new HashMap<>();
					// Each open variable gets the next index whose "newVar" name is free in the
					// state. With state variables newVar0 and newVar2, two open variables become
					// newVar1 and newVar3.
					int i = 0;
					for (LiteralParam param : openParams)
						if (param instanceof VariableParam) {
							boolean hasVarWithThatName;
							do {
								hasVarWithThatName = false;
								for (VariableParam p : varsInState)
									if (p.getName().equals(NEW_VAR_NAME + i)) {
										hasVarWithThatName = true;
										i++;
										break;
									}
							} while (hasVarWithThatName);
							newVarMap.put((VariableParam) param,
									new VariableParam(NEW_VAR_NAME + i, param.getType()));
							i++;
						}

					// make up monom for premise for new rule. This is now the
					// result
					// of replacing the variables in the remaining literals of
					// the
					// clause with new variables
					Monom premiseForRule = new Monom(new LiteralSet(leftLiteralsForPremise, newVarMap));

					// negate literals needed for premise
					for (Literal l : premiseForRule)
						l.toggleNegation();

					// determine rest state (which is the remaining conditional
					// states of the
					// original state)
					ConfigurationState newConfigState = new ConfigurationState();
					// The new state holds the negated premise plus every state literal except the
					// one the rule concludes.
					newConfigState.addAll(premiseForRule);
					newConfigState
							.addAll(LogicUtil.differenceOfLiteralSets(state.getCondition(), intersection));

					// Here the intersection holds exactly one literal, so index 0 is the matched
					// conclusion.
					HornRule rule = new HornRule(premiseForRule, (Literal) intersection.toArray()[0]);
					output.put(rule, newConfigState);
				}
			}
		}
		return output;
	}
}
