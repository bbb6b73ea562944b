/*
 * Checks both directions of the operation text form
 * name;inputs;outputs;preconditions;postconditions;(vector). It uses one operation, testOp, which
 * has two typed inputs, two typed outputs, two precondition literals, two postcondition literals
 * and a two-value requirement vector. setUp rebuilds the domain and the expected operation before
 * each test. One test parses the text and writes it back. The other serializes the operation built
 * by hand.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.util;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import jaicore.logic.fol.structure.Type;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirement;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.serialization.util.OperationConverterUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class OperationConverterUtilTest {

	/**
	 * Every parameter in the expected string is written with this type name, as in i1:type.
	 */
	private static final String PARAMETER_TYPE = "type";
	private CompositionDomain compDomain;
	/**
	 * Each test loops over all entries, and setUp adds exactly one.
	 */
	private List<OperationConverterTestset> testsets;

	private class OperationConverterTestset {
		private Operation operation;
		private String stringRepresentation;
	}

	@Before
	public void setUp() {

		compDomain = new CompositionDomain();
		// The same type object is shared by all four parameters built below.
		Type typeX = compDomain.getTypeModule().getType(PARAMETER_TYPE);
		// Both requirements combine to 0. Only the vector values (100,1000) matter for these
		// string comparisons.
		NFModule module = new NFModule(
				new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT, (a, b) -> new Integer(0)),
				new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT, (a, b) -> new Integer(0)));
		// The module is set on the domain because convertStringToOperation receives only
		// compDomain, and the module it needs to read the (100,1000) vector must come from there.
		compDomain.setNFModule(module);

		testsets = new LinkedList<>();

		OperationConverterTestset testset = new OperationConverterTestset();
		// Q is listed before P even though P is added first. The exact string comparison therefore
		// follows the order convertOperationToString emits, not insertion order.
		testset.stringRepresentation = "testOp;i1:type,i2:type;o1:type,o2:type;Q(i1,i2)&P(i1);R(o1)&S(i2,o2);(100,1000)";

		// The names match i1, i2, o1 and o2 in the expected string, and the serialized text uses
		// them as they are.
		VariableParam i1 = new VariableParam("i1", typeX);
		VariableParam i2 = new VariableParam("i2", typeX);
		VariableParam o1 = new VariableParam("o1", typeX);
		VariableParam o2 = new VariableParam("o2", typeX);

		ConfigurationState precondition = new ConfigurationState();
		ConfigurationState postcondition = new ConfigurationState();

		precondition.addLiteral(new Literal("P", i1));
		List<LiteralParam> qParamList = new LinkedList<>();
		qParamList.add(i1);
		qParamList.add(i2);
		precondition.addLiteral(new Literal("Q", qParamList));

		postcondition.addLiteral(new Literal("R", o1));
		List<LiteralParam> sParamList = new LinkedList<>();
		// S pairs input i2 with output o2, so a postcondition may refer to an input parameter as
		// well as an output.
		sParamList.add(i2);
		sParamList.add(o2);
		postcondition.addLiteral(new Literal("S", sParamList));

		// newVector(100, 1000) produces the "(100,1000)" suffix of the expected string.
		testset.operation = new Operation("testOp", precondition, postcondition, module.newVector(100, 1000));

		testsets.add(testset);
	}

	@Test
	public void testConvertStringToOperation() throws IOException {
		// Round trip: parse, then serialize back. The result must match the input text character
		// for character.
		for (OperationConverterTestset test : testsets) {
			Assert.assertEquals(OperationConverterUtil.convertOperationToString(
					OperationConverterUtil.convertStringToOperation(test.stringRepresentation, compDomain)),
					test.stringRepresentation);
		}
	}

	@Test
	public void testConvertOperationToString() {
		for (OperationConverterTestset test : testsets) {
			// Here the expected text comes first, following JUnit's argument order for failure
			// messages.
			Assert.assertEquals(test.stringRepresentation, OperationConverterUtil.convertOperationToString(test.operation));
		}
	}

}
