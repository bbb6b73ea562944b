/*
 * Records one successor created by a rule application: the new node, its parent, the acceptance
 * level and the rule state. The phase is kept by PhaseEvent.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.events.AcceptanceLevel;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

/**
 * Event thrown when a new successor of a node is created
 */
public class NewRuleApplicationEvent<T> extends PhaseEvent {
	private final T newNode;
	private final T parentNode;
	private final AcceptanceLevel acceptanceLevel;
	private final ConfigurationState ruleState;

	/**
	 * The acceptance level sits between the two node arguments. Both nodes have type T, so passing
	 * them in swapped order still compiles and goes unnoticed.
	 */
	public NewRuleApplicationEvent(final AbstractConfigurationPhase phase, final T newNode,
			final AcceptanceLevel acceptanceLevel, final T parentNode, final ConfigurationState ruleState) {
		super(phase);
		this.newNode = newNode;
		this.acceptanceLevel = acceptanceLevel;
		this.parentNode = parentNode;
		this.ruleState = ruleState;
	}

	public T getNewNode() {
		return newNode;
	}

	public T getParentNode() {
		return parentNode;
	}

	public AcceptanceLevel getAcceptanceLevel() {
		return acceptanceLevel;
	}

	public ConfigurationState getRuleState() {
		return ruleState;
	}
}
