package de.dalremex.crc901.configurationsetting.serialization;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirement;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl.NonFunctionalRequirementsConverterImpl;
import de.dalremex.crc901.configurationsetting.serialization.util.OperationConverterUtil;

import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class DOTFileParserTest {

	/**
	 * a(x) gives y, b(y) gives z: written to DOT and read back, the composition applies a, then b
	 * (and ends in the target vertex).
	 */
	@Test
	public void testWrittenCompositionReadsBack() throws IOException {
		final CompositionDomain domain = new CompositionDomain(new NFModule(new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT, new NonFunctionalRequirementsConverterImpl.Add())));
		final Operation a = OperationConverterUtil.convertStringToOperation("a;i1:T;o1:T;;;(1)", domain);
		final Operation b = OperationConverterUtil.convertStringToOperation("b;i1:T;o1:T;;;(2)", domain);
		final VariableParam x = new VariableParam("x");
		final VariableParam y = new VariableParam("y");
		final VariableParam z = new VariableParam("z");
		final SequentialComposition composition = new SequentialComposition(domain);
		composition.addOperationInvocation(new OperationInvocation(a, Map.<VariableParam, LiteralParam>of(a.getInputParameters().get(0), x), Map.of(a.getOutputParameters().get(0), y)));
		composition.addOperationInvocation(new OperationInvocation(b, Map.<VariableParam, LiteralParam>of(b.getInputParameters().get(0), y), Map.of(b.getOutputParameters().get(0), z)));

		final DOTFileParser parser = new DOTFileParser(domain);
		final File file = File.createTempFile("composition", ".dot");
		file.deleteOnExit();
		Files.writeString(file.toPath(), parser.writeDOTFile(composition, "G"));

		final List<String> names = new ArrayList<>();
		for (final OperationInvocation invocation : parser.readDOTFile(file)) {
			names.add(invocation.getOperation().getName());
		}
		Assert.assertEquals(List.of("a", "b", "target"), names);
	}

	/**
	 * a(x) gives y, b(w) gives z: read back, a and b take their inputs from two different outputs of
	 * the source.
	 */
	@Test
	public void testDistinctExternalInputsStayDistinct() throws IOException {
		final CompositionDomain domain = new CompositionDomain(new NFModule(new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT, new NonFunctionalRequirementsConverterImpl.Add())));
		final Operation a = OperationConverterUtil.convertStringToOperation("a;i1:T;o1:T;;;(1)", domain);
		final Operation b = OperationConverterUtil.convertStringToOperation("b;i1:T;o1:T;;;(2)", domain);
		final SequentialComposition composition = new SequentialComposition(domain);
		composition.addOperationInvocation(new OperationInvocation(a, Map.<VariableParam, LiteralParam>of(a.getInputParameters().get(0), new VariableParam("x")), Map.of(a.getOutputParameters().get(0), new VariableParam("y"))));
		composition.addOperationInvocation(new OperationInvocation(b, Map.<VariableParam, LiteralParam>of(b.getInputParameters().get(0), new VariableParam("w")), Map.of(b.getOutputParameters().get(0), new VariableParam("z"))));

		final DOTFileParser parser = new DOTFileParser(domain);
		final File file = File.createTempFile("composition", ".dot");
		file.deleteOnExit();
		Files.writeString(file.toPath(), parser.writeDOTFile(composition, "G"));

		final List<LiteralParam> inputs = new ArrayList<>();
		for (final OperationInvocation invocation : parser.readDOTFile(file)) {
			if (!invocation.getOperation().getName().equals("target")) {
				inputs.add(invocation.getInputMapping().get(invocation.getOperation().getInputParameters().get(0)));
			}
		}
		Assert.assertEquals(2, inputs.size());
		Assert.assertNotEquals(inputs.get(0), inputs.get(1));
	}
}
