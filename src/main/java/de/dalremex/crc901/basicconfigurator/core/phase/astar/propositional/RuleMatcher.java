/*
 * For a set of propositional properties still to be proven, finds each domain knowledge clause
 * that resolves exactly one of them. It returns each such clause as a Horn rule mapped to the rest
 * problem left after applying it.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.HornRule;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.Monom;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class RuleMatcher {

	public static Map<HornRule, Set<String>> matchRulesForState(final Set<String> state, final CompositionDomain compDomain) {
		final Map<HornRule, Set<String>> output = new HashMap<>();
		for (Clause clause : compDomain.getKnowledgeModule()) {
			final Set<String> clauseAsProp = clause.toPropositionalSet();
			final Collection<String> intersection = SetUtil.intersection(clauseAsProp, state);
			// Only clauses that share exactly one property with the state qualify, and that
			// property becomes the rule's head; for example, clause {a,b,c} with state {a,d} gives
			// head a and a premise built from b and c.
			if (intersection.size() != 1) {
				continue;
			} else {
				//Determine premise
				Collection<String> leftLiteralPropertiesForPremise = SetUtil.difference(clauseAsProp, intersection);
				
				//Create premise
				Set<Literal> literalsOfPremise = leftLiteralPropertiesForPremise.stream().map(s -> new Literal(s)).collect(Collectors.toSet());
				Monom premiseForRule = new Monom();
				for (Literal l : literalsOfPremise) {
					// Each remaining clause literal has its negation toggled before it enters the
					// premise.
					l.toggleNegation();
					premiseForRule.add(l);
				}

				//Compute rest problem description based on the variable resolution
				LiteralSet restProblem = new LiteralSet();
				// The rest problem is the clause's other properties, built with the true flag,
				// plus each state property except the head; in the example, b and c flagged, plus
				// d.
				restProblem.addAll(leftLiteralPropertiesForPremise.stream().map(s -> new Literal(s, true)).collect(Collectors.toSet()));
				restProblem.addAll(SetUtil.difference(state, intersection).stream().map(s -> new Literal(s)).collect(Collectors.toSet()));
				// A clause whose rest problem is not consistent produces no rule.
				if (!restProblem.isConsistent()) {
					continue;
				}
				
				//Create rule
				HornRule rule = new HornRule(premiseForRule, new Literal((String) intersection.toArray()[0]));
				
				//Add specification to output
				output.put(rule, restProblem.toPropositionalSet());
			}
		}
		
		return output;
	}
}
