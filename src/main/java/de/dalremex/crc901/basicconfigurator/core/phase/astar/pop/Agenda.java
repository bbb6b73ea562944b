package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import java.util.HashSet;

/**
 * In a POP planning algorithm, an agenda AG = {(PH_1, C_1), ..., (PH_n, C_n)} is a set of tuples, where (PH_i, C_i) is the set of
 * facts C_i in a condition of PH_i that is not yet met in the plan. The agenda is filled with the goal condition when the planner is set up for
 * solving a problem. During the plan-space search, the agenda will be populated with partial solutions PH_i for achieving the condition C_i.
 *
 * In this implementation, C_i must always be singelton, and no more further binding, PH does not need to be explicitly stored.
 */
@SuppressWarnings("serial")
public class Agenda extends HashSet<Flaw> {

    /**
     * Because Agenda is a HashSet, flaws that are equal under Flaw equality are stored once. For
     * LiteralFlaw, equality depends on the literal and its action.
     */
    public Agenda() {
        super();
    }

    /**
     * Copies the set but not the flaws, so both agendas hold the same Flaw objects and adding or
     * removing in one leaves the other unchanged.
     */
    Agenda(final Agenda a) {
        super(a);
    }
}
