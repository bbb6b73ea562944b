/* Stand-in for the jaicore library (jaicore.planning): written from the callers in this project. */
package jaicore.planning.model.task.ceocstn;

import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.Monom;
import jaicore.planning.model.task.stn.TaskNetwork;
import jaicore.logic.fol.structure.VariableParam;

import java.util.List;

/** A method that decomposes a task into a task network under a precondition. */
public class OCMethod {
	private final String name;
	private final List<VariableParam> parameters;
	private final Literal task;
	private final Monom precondition;
	private final TaskNetwork network;
	private final boolean lonely;
	private final List<VariableParam> outputs;

	public OCMethod(final String name, final List<VariableParam> parameters, final Literal task, final Monom precondition, final TaskNetwork network, final boolean lonely,
			final List<VariableParam> outputs) {
		this.name = name;
		this.parameters = parameters;
		this.task = task;
		this.precondition = precondition;
		this.network = network;
		this.lonely = lonely;
		this.outputs = outputs;
	}

	@Override
	public String toString() {
		return this.name + ";" + this.task + ";" + this.parameters + ";" + this.precondition + ";" + this.network + (this.lonely ? ";lonely" : "") + ";outputs " + this.outputs;
	}
}
