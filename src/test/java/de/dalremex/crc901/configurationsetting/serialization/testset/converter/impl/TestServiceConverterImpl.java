/*
 * Checks that ServiceConverterImpl reads the non-functional requirement vector out of a serialized
 * operation line. setUp builds a fresh composition domain before each test. It registers two types
 * and an NFModule with two INT requirements, one aggregated by Max and one by Add. It then gives
 * that domain to a new converter. The test parses serviceString and compares the operation's
 * vector with the expected vector, which is built by the same module.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.challenge.ChallengeList;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirement;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestServiceConverterImpl {
	private ServiceConverterImpl converter;

	private final static String opName = "testOp";
	private final static String inputs = "i1:Type,i2:Type";
	private final static String outputs = "o1:Type2";
	private final static String precons = "P(i1)&Q(i1,i2)";
	private final static String effects = "S(i1,o1)&P(o1)";
	private final static String vector = "(1,40)";
	/**
	 * Static but reassigned in every setUp, so it always comes from the current test's module.
	 */
	private static NonFunctionalRequirementVector vector_result;

	private static VariableParam i1;
	private static VariableParam i2;
	private static VariableParam o1;

	/**
	 * Summed by Add; passed second to the NFModule constructor.
	 */
	private final NonFunctionalRequirement price = new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT,
			new NonFunctionalRequirementsConverterImpl.Add());

	/**
	 * Combined by Max; passed first to the NFModule constructor.
	 */
	private final NonFunctionalRequirement retentionTime = new NonFunctionalRequirement(
			NonFunctionalRequirement.Type.INT, new NonFunctionalRequirementsConverterImpl.Max());

	/**
	 * Hold the literals matching the precons and effects strings: P(i1), Q(i1,i2) and S(i1,o1),
	 * P(o1).
	 */
	private LiteralSet literalSetIn;
	private LiteralSet literalSetOut;

	/**
	 * Resolves to "testOp;i1:Type,i2:Type;o1:Type2;P(i1)&Q(i1,i2);S(i1,o1)&P(o1);(1,40)", with the
	 * vector as the sixth field.
	 */
	private final static String serviceString = String.format("%s;%s;%s;%s;%s;%s", opName, inputs,
			outputs, precons, effects, vector);

	@Before
	public void setUp() {
		CompositionDomain compDomain = new CompositionDomain();
		compDomain.getTypeModule().getType("http://type.de/#Type");
		compDomain.getTypeModule().getType("http://type.de/#Type2");

		i1 = new VariableParam("i1", compDomain.getTypeModule().getType("http://type.de/#Type"));
		i2 = new VariableParam("i2", compDomain.getTypeModule().getType("http://type.de/#Type"));

		o1 = new VariableParam("o1", compDomain.getTypeModule().getType("http://type.de/#Type2"));

		NFModule module = new NFModule(retentionTime, price);
		// The expected vector uses the same values 1 and 40 that appear in the vector field of
		// serviceString.
		vector_result = module.newVector(1, 40);
		// The module must be set on the domain before initConverter, so that the converter works
		// with the same module that built vector_result.
		compDomain.setNFModule(module);

		// Initialize precons
		literalSetIn = new LiteralSet();
		List<LiteralParam> qList = new LinkedList<>();
		qList.add(i1);
		qList.add(i2);

		final Literal pLiteral = new Literal("P", i1);
		final Literal qLiteral = new Literal("Q", qList);

		literalSetIn.add(pLiteral);
		literalSetIn.add(qLiteral);

		// Initialize effects
		literalSetOut = new LiteralSet();
		List<LiteralParam> sList = new LinkedList<>();
		sList.add(i1);
		sList.add(o1);

		final Literal sOut = new Literal("S", sList);
		final Literal pOut = new Literal("P", o1);

		literalSetOut.add(sOut);
		literalSetOut.add(pOut);

		converter = new ServiceConverterImpl();
		// The converter receives the prepared domain together with an empty list, a new operation
		// repository and a new challenge list.
		converter.initConverter(compDomain, new ArrayList<>(), new OperationRepository(), new ChallengeList());

	}

	@Test
	public void testNonFunctionalRequirements() {
		try {
			Operation result = converter.convertStringToObject(serviceString);
			Assert.assertEquals(result.getNonFunctionalRequirements(), vector_result);
		} catch (IOException e) {
			e.printStackTrace();
			// A parse error shows up as a test failure carrying the parser's message rather than
			// as an error.
			Assert.fail(e.getMessage());
		}
	}
}
