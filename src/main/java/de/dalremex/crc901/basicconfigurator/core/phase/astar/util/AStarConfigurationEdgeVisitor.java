/*
 * Collects each non-null node passed to visitNode, in call order, into one list; size and
 * getNodeList read it back, and getNodeList returns that same list rather than a copy.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.util;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;

import java.util.ArrayList;
import java.util.List;

public class AStarConfigurationEdgeVisitor<T> implements AStarConfigurationPhase.AStarPathVisitor<T> {

	List<T> nodeList = new ArrayList<>();

	@Override
	public boolean visitNode(T node) {
		if (node != null) {
			this.nodeList.add(node);
		}
		return true;
	}

	public int size() {
		return this.nodeList.size();
	}

	public List<T> getNodeList() {
		return this.nodeList;
	}
}
