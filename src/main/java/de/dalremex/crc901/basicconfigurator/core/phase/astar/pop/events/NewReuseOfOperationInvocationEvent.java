/*
 * Bundles a new partial composition node, its parent node, an acceptance level and a map from
 * variables to literal parameters into an event tied to a PopPhase, which goes to the PhaseEvent
 * constructor. Every field is final and set only in the constructor. The getters return the same
 * references, so the map is shared with whoever built the event rather than copied.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop.events;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.pop.PartialCompositionNode;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.pop.PopPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.events.AcceptanceLevel;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;

import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;

import java.util.Map;

/**
 * Event describing a new partial composition node that reuses an existing
 * operation invocation, together with its parent, acceptance level and
 * unificator.
 */
public class NewReuseOfOperationInvocationEvent extends PhaseEvent {

	private final PartialCompositionNode newNode;
	private final AcceptanceLevel acceptanceLevel;
	/**
	 * Held by reference, so later changes the caller makes to this map show through getUnificator.
	 */
	private final Map<VariableParam, LiteralParam> unificator;
	private final PartialCompositionNode parent;

	public NewReuseOfOperationInvocationEvent(PopPhase phase, PartialCompositionNode newNode, PartialCompositionNode parent, AcceptanceLevel acceptanceLevel, Map<VariableParam, LiteralParam> unificator) {
		super(phase);
		this.newNode = newNode;
		this.acceptanceLevel = acceptanceLevel;
		this.parent = parent;
		this.unificator = unificator;
	}

	public PartialCompositionNode getNewNode() {
		return newNode;
	}

	public AcceptanceLevel getAcceptanceLevel() {
		return acceptanceLevel;
	}

	public Map<VariableParam, LiteralParam> getUnificator() {
		return unificator;
	}

	public PartialCompositionNode getParent() {
		return parent;
	}
}
