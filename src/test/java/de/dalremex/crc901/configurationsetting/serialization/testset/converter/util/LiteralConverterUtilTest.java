/*
 * Checks both directions of LiteralConverterUtil with literals named "P". setUp builds five
 * parameter lists: one variable, one constant, two variables, two constants, and a variable
 * followed by a constant. For each list it pairs a literal over it with its expected text, such as
 * "P(vX,cX)" for the mixed case. One test parses each text and compares the result with the
 * literal. The other prints each literal and compares the output with the text.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.util;

import jaicore.logic.fol.structure.Type;
import jaicore.logic.fol.structure.TypeModule;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;
import de.dalremex.crc901.configurationsetting.serialization.util.LiteralConverterUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LiteralConverterUtilTest {

	/**
	 * Pairs an expected literal with its expected textual form.
	 */
	private final class LiteralConverterTestset {
		private Literal literal;
		private String stringRepresentation;
	}

	private TypeModule typeModule = new TypeModule();
	private List<LiteralConverterTestset> testsets;
	/**
	 * Name-to-variable lookup given to the parser, holding the same vX and vY instances that the
	 * expected literals contain.
	 */
	private Map<String, VariableParam> variableMap = new HashMap<>();

	@Before
	public void setUp() {
		// Initialize type module
		VariableParam vX = new VariableParam("vX");
		VariableParam vY = new VariableParam("vY");
		variableMap.put("vX", vX);
		variableMap.put("vY", vY);

		Type thing = typeModule.getType("Thing");
		ConstantParam cX = new ConstantParam("cX", thing);
		ConstantParam cY = new ConstantParam("cY", thing);

		// Records the type of each constant by name in the type module, which
		// testConvertStringToLiteral passes to the parser.
		typeModule.setConstantType(cX.getName(), cX.getType());
		typeModule.setConstantType(cY.getName(), cY.getType());

		// Initialize the combinations
		List<LiteralParam> singleVarList = new LinkedList<>();
		singleVarList.add(vX);

		List<LiteralParam> singleConstList = new LinkedList<>();
		singleConstList.add(cX);

		List<LiteralParam> variableList = new LinkedList<>();
		variableList.add(vX);
		variableList.add(vY);

		List<LiteralParam> constantList = new LinkedList<>();
		constantList.add(cX);
		constantList.add(cY);

		List<LiteralParam> mixedList = new LinkedList<>();
		mixedList.add(vX);
		mixedList.add(cX);

		List<List<LiteralParam>> varCombinationList = new LinkedList<>();
		varCombinationList.add(singleVarList);
		varCombinationList.add(singleConstList);
		varCombinationList.add(variableList);
		varCombinationList.add(constantList);
		varCombinationList.add(mixedList);

		testsets = new LinkedList<>();

		for (List<LiteralParam> parameterList : varCombinationList) {
			// Create test sets
			LiteralConverterTestset testset = new LiteralConverterTestset();
			testset.literal = new Literal("P", parameterList);

			// Create string representation
			StringBuilder stringRepresentation = new StringBuilder();
			stringRepresentation.append("P(");
			// Puts a comma before every parameter except the first, so two parameters give
			// "P(vX,vY)" and one gives "P(vX)".
			boolean firstParam = true;
			for (LiteralParam param : parameterList) {
				if (!firstParam) {
					stringRepresentation.append(",");
				} else {
					firstParam = false;
				}

				stringRepresentation.append(param.getName());
			}
			stringRepresentation.append(")");
			testset.stringRepresentation = stringRepresentation.toString();

			// Add
			testsets.add(testset);
		}
	}

	@Test
	public void testConvertStringToLiteral() {
		for (LiteralConverterTestset test : testsets) {
			try {
				// Each case is parsed with the shared variable map, a new empty set and the type
				// module from setUp.
				Assert.assertEquals(LiteralConverterUtil.convertStringToLiteral(test.stringRepresentation, variableMap,
						new HashSet<>(), typeModule), test.literal);
			} catch (IOException e) {
				Assert.fail("While converting it came to a format interpretation error");
			}
		}
	}

	@Test
	public void testConvertLiteralToString() {
		for (LiteralConverterTestset test : testsets) {
			Assert.assertEquals(LiteralConverterUtil.convertLiteralToString(test.literal), test.stringRepresentation);
		}
	}

}
