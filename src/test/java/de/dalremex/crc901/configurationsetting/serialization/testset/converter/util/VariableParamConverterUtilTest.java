/*
 * Checks the name:type text form of a typed variable parameter in both directions. The type is
 * registered in the domain's type module under a full URI. setUp runs before each test and
 * rebuilds the domain, the parameter and the expected string.
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.util;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import jaicore.logic.fol.structure.VariableParam;
import de.dalremex.crc901.configurationsetting.serialization.util.VariableParamConverterUtil;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class VariableParamConverterUtilTest {

	private CompositionDomain repo;
	private static final String PARAMETER_NAME = "x";
	private static final String PARAMETER_TYPE = "type";

	private VariableParam parameter;
	private String parameterString;

	@Before
	public void setUp() {
		// Initialize repository and add type
		repo = new CompositionDomain();
		// The type is registered under its full URI. The parameter string below references it by
		// that URI.
		repo.getTypeModule().getType("http://test.url/#type");

		// Initialize parameter
		parameter = new VariableParam(PARAMETER_NAME, repo.getTypeModule().getType("http://test.url/#" + PARAMETER_TYPE));

		// Initialize string
		parameterString = PARAMETER_NAME + ":" + "http://test.url/#" + PARAMETER_TYPE;
	}

	@Test
	public void testConvertParameterToString() {
		Assert.assertEquals(parameterString, VariableParamConverterUtil.convertParameterToString(parameter));
	}

	@Test
	public void testConvertStringToParameter() {
		// The parser has to resolve the type through the same type module, or the result would not
		// equal the parameter built in setUp.
		Assert.assertEquals(parameter,
				VariableParamConverterUtil.convertStringToParameter(parameterString, repo.getTypeModule()));
	}

}
