/* Stand-in for the jaicore library (jaicore.planning): written from the callers in this project. */
package jaicore.planning.model.task.stn;

import jaicore.logic.fol.structure.Literal;

import java.util.ArrayList;
import java.util.List;

/** A chain of tasks, written as "t1(a)-&gt;t2(a,b)". */
public class TaskNetwork {
	private final List<Literal> tasks = new ArrayList<>();

	public TaskNetwork(final String network) {
		for (String task : network.split("->")) {
			if (!task.trim().isEmpty()) {
				this.tasks.add(new Literal(task.trim()));
			}
		}
	}

	@Override
	public String toString() {
		return this.tasks.toString();
	}
}
