package de.dalremex.crc901.basicconfigurator.core.phase.astar.util;

import jaicore.logic.fol.structure.HornRule;

/**
 * Class that represents an edge in a graph. This type of edge represents the
 * application of a rule.
 *
 */
public class RuleApplicationEdge extends AStarSearchEdge {
	/**
	 * The Horn rule whose application this edge stands for; fixed at construction.
	 */
	private final HornRule rule;
	public RuleApplicationEdge(HornRule pRule) {
		this.rule=pRule;
	}
	public HornRule getRule() {
		return rule;
	}
	
}
