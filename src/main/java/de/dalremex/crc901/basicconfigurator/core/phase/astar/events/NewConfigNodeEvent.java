package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;

/**
 * Event thrown when a new successor of a node is created
 */
public class NewConfigNodeEvent<T> extends PhaseEvent {
    private final T newNode;
    private final T parentNode;

    /**
     * The new node comes before the parent. Both are of type T, so swapped arguments still
     * compile.
     */
    public NewConfigNodeEvent(final AbstractConfigurationPhase phase, final T pNewNode, final T pParentNode) {
        super(phase);
        this.newNode = pNewNode;
        this.parentNode = pParentNode;
    }

    /**
     * @return the newNode
     */
    public T getNewNode() {
        return newNode;
    }

    /**
     * @return the parentNode
     */
    public T getParentNode() {
        return parentNode;
    }
}
