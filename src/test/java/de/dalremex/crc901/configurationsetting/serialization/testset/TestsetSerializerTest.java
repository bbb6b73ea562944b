package de.dalremex.crc901.configurationsetting.serialization.testset;

import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;
import de.dalremex.crc901.configurationsetting.serialization.util.NonFunctionalRequirementsUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class TestsetSerializerTest {

	private static String write(final SerializationWrapper setting) throws IOException {
		final StringWriter writer = new StringWriter();
		SettingIORegistry.getInstance().getSerializer("testset").serialize(setting, writer);
		return writer.toString();
	}

	/**
	 * A setting written by the serializer parses back to the same types, constants, requirements,
	 * rules, services and queries, which the serializer then writes as the same text.
	 */
	@Test
	public void testWrittenSettingParsesBack() throws IOException {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/testset/testdriver.testset"));
		final String text = write(setting);
		final SerializationWrapper parsedBack = SettingIORegistry.getInstance().getParser("testset").parse(new StringReader(text));

		Assert.assertEquals(text, write(parsedBack));
		Assert.assertTrue(parsedBack.getCompositionDomain().getTypeModule().getType("EBook").isSubTypeOf(parsedBack.getCompositionDomain().getTypeModule().getType("Book")));
		Assert.assertEquals("Price", parsedBack.getCompositionDomain().getTypeModule().getConstantType("cheap").getName());
		Assert.assertEquals(2, parsedBack.getCompositionDomain().getNFModule().getCount());
		Assert.assertEquals(1, parsedBack.getCompositionDomain().getKnowledgeModule().size());
		Assert.assertEquals(2, parsedBack.getOperationRepository().size());
		Assert.assertEquals("q1", parsedBack.getChallengeSet().get(0).getName());
	}

	/**
	 * The rule !isEBook(b)|isBook(b) gives the Horn rules that the clause implies: isBook(b) from
	 * isEBook(b), and !isEBook(b) from !isBook(b).
	 */
	@Test
	public void testRuleGivesImpliedHornRules() throws IOException {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new StringReader("[types]\nEBook\n[rules]\nb:EBook;!isEBook(b)|isBook(b)\n"));
		final Set<String> rules = new HashSet<>();
		setting.getCompositionDomain().getKnowledgeModule().asHornFormula().forEach(rule -> rules.add(rule.toString()));
		Assert.assertEquals(Set.of("[isEBook(b)] -> isBook(b)", "[!isBook(b)] -> !isEBook(b)"), rules);
	}

	/**
	 * A segment that ends the file is finished too: its requirements are installed.
	 */
	@Test
	public void testLastSegmentIsFinished() throws IOException {
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new StringReader("[nonfunctionalrequirements]\nint cost:+\n"));
		Assert.assertEquals(1, setting.getCompositionDomain().getNFModule().getCount());
	}

	/**
	 * A requirement line without a type or without a function is a parsing error.
	 */
	@Test
	public void testIncompleteRequirementIsParsingError() {
		for (final String line : List.of("", "int cost: ")) {
			try {
				NonFunctionalRequirementsUtil.convertStringToNonFuncRequirementDefinition(line, Map.of());
				Assert.fail("'" + line + "' was accepted");
			} catch (final IOException e) {
				// expected
			}
		}
	}
}
