/*
 * Pairs a search node of any type with its computed evaluation f, tagged with the phase handed to
 * PhaseEvent.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.events;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.events.PhaseEvent;

/**
 * Event thrown when the evaluation of a node has been computed
 */
public class ComputedEvaluationOfNodeEvent<T> extends PhaseEvent {
    private final T node;
    /**
     * The array is stored as passed, not cloned, so later changes to it by the caller or by a
     * reader of getF show through.
     */
    private final int[] f;

    public ComputedEvaluationOfNodeEvent(final AbstractConfigurationPhase phase, final T node, final int[] f) {
        super(phase);
        this.node = node;
        this.f = f;
    }

    public T getNode() {
        return node;
    }

    public int[] getF() {
        return f;
    }
}
