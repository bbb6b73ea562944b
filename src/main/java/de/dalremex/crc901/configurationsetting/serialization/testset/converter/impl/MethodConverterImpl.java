/*
 * Parses one line of the "methods" segment of a testset into an OCMethod and stores it in the
 * methods collection. A line has five fields separated by ";": name, task literal, comma-separated
 * parameters, precondition monom and task network. Writing methods back is not supported.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import jaicore.basic.SetUtil;

import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.Monom;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.planning.model.task.ceocstn.OCMethod;
import jaicore.planning.model.task.stn.TaskNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MethodConverterImpl extends Converter<String, OCMethod> {
	/**
	 * Matches a variable name with an optional type, as in "x" or "x:int".
	 */
	private final String VARIABLE = "\\w+(:\\w+)?";

	private final String VARIABLE_LIST = "(" + VARIABLE + ",)*" + VARIABLE;

	/**
	 * Matches a literal, possibly negated, over a non-empty variable list, for example
	 * "!p(a,b:int)".
	 */
	private final String LITERAL =  "!?\\w+\\(" + VARIABLE_LIST + "\\)";

	private final String CLAUSE = "(" + LITERAL + "\\|)*" + LITERAL;

	public final String RULE = VARIABLE_LIST + ";" + CLAUSE;

	protected MethodConverterImpl() {
		super("methods");
	}

	public OCMethod convertStringToObject(final String line) throws IOException {
		// name;task;parameters;precondition;network
		String[] split = line.split(";");
		// split drops trailing empty fields, so a line with an empty network field yields 4 items
		// and is rejected, while an empty precondition in the middle stays as an empty item.
		if(split.length != 5)
			throw new IllegalArgumentException("Method line requires 5 items, which is not the case for the following line: " + " " + line);
		List<VariableParam> params = new ArrayList<>();
		for(String param : split[2].split(",")) {
			params.add(new VariableParam(param.trim()));
		}
		// An empty precondition field, as in "m;t(a);a;;net", becomes an empty Monom.
		Monom precondition = split[3].trim().isEmpty() ? new Monom() :  new Monom(split[3].trim());

		// The last argument holds the parameters not found among the precondition's variables. For
		// parameters a,b,c and a precondition that uses only a, that is b and c.
		return new OCMethod(split[0].trim(), params, new Literal(split[1].trim()), precondition, new TaskNetwork(split[4].trim()), false, new ArrayList<>(SetUtil.difference(params, precondition.getVariableParams())));
	}

	public void convertAndAddToRepo(final String serializedData) throws IOException {
		// Each call appends exactly one parsed method.
		methods.add(convertStringToObject(serializedData));
	}

	@Override
	public String serialize(final SerializationWrapper pSerializationWrapper) throws IOException {
		// Methods cannot be written back, so a serialized setting carries no methods segment from
		// this converter.
		throw new UnsupportedOperationException();
	}

}
