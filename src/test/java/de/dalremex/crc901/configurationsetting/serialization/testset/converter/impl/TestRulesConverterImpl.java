/*
 * Builds a small rule fixture before each test: a composition domain with two types looked up in
 * its type module, a variable i1 of the first type, and a literal set holding PQ(i1) and a literal
 * named !Q over (i1, 5).
 */
package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;

import java.util.LinkedList;
import java.util.List;

import org.junit.Before;

public class TestRulesConverterImpl{
	
	private static VariableParam i1;
	
	private static final String inputs = "i1,i2";
	/**
	 * A constant given only a name, used as the second argument of the !Q literal.
	 */
	private static final ConstantParam five = new ConstantParam("5");
	private LiteralSet rule;
	
	@Before
	public void setUp(){
		final CompositionDomain compDomain = new CompositionDomain();

		compDomain.getTypeModule().getType("http://type.de/#Type");
		compDomain.getTypeModule().getType("http://type.de/#Type2");

		i1 = new VariableParam("i1", compDomain.getTypeModule().getType("http://type.de/#Type"));
		
		rule = new LiteralSet();
		
		// The list keeps its order, so i1 is the first argument and five the second.
		final List<LiteralParam> qList = new LinkedList<>();
		qList.add(i1);
		qList.add(five);
		final Literal pLiteral = new Literal("PQ",i1);
		final Literal qLiteral = new Literal("!Q", qList);

		rule.add(pLiteral);
		rule.add(qLiteral);
	}

	
}
