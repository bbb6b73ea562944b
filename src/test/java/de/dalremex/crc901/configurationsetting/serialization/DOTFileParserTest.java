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

	private final CompositionDomain domain = new CompositionDomain(new NFModule(new NonFunctionalRequirement(NonFunctionalRequirement.Type.INT, new NonFunctionalRequirementsConverterImpl.Add())));
	private final SequentialComposition composition = new SequentialComposition(this.domain);

	/** Appends name(input) giving output, for an operation name with one input and one output. */
	private void invoke(final String name, final String input, final String output) throws IOException {
		final Operation op = OperationConverterUtil.convertStringToOperation(name + ";i1:T;o1:T;;;(1)", this.domain);
		this.composition.addOperationInvocation(new OperationInvocation(op, Map.<VariableParam, LiteralParam>of(op.getInputParameters().get(0), new VariableParam(input)), Map.of(op.getOutputParameters().get(0), new VariableParam(output))));
	}

	/** Writes the composition to a DOT file and reads it back. */
	private SequentialComposition writeAndRead() throws IOException {
		final DOTFileParser parser = new DOTFileParser(this.domain);
		final File file = File.createTempFile("composition", ".dot");
		file.deleteOnExit();
		Files.writeString(file.toPath(), parser.writeDOTFile(this.composition, "G"));
		return parser.readDOTFile(file);
	}

	private List<String> namesReadBack() throws IOException {
		final List<String> names = new ArrayList<>();
		for (final OperationInvocation invocation : writeAndRead()) {
			names.add(invocation.getOperation().getName());
		}
		return names;
	}

	/**
	 * a(x) gives y, b(y) gives z: written to DOT and read back, the composition applies a, then b
	 * (and ends in the target vertex).
	 */
	@Test
	public void testWrittenCompositionReadsBack() throws IOException {
		invoke("a", "x", "y");
		invoke("b", "y", "z");
		Assert.assertEquals(List.of("a", "b", "target"), namesReadBack());
	}

	/**
	 * a(x) gives y alone: read back, the composition applies a and ends in the target vertex.
	 */
	@Test
	public void testSingleInvocationReachesTarget() throws IOException {
		invoke("a", "x", "y");
		Assert.assertEquals(List.of("a", "target"), namesReadBack());
	}

	/**
	 * a(x) gives y, b(w) gives z: read back, a and b take their inputs from two different outputs of
	 * the source.
	 */
	@Test
	public void testDistinctExternalInputsStayDistinct() throws IOException {
		invoke("a", "x", "y");
		invoke("b", "w", "z");
		final List<LiteralParam> inputs = new ArrayList<>();
		for (final OperationInvocation invocation : writeAndRead()) {
			if (!invocation.getOperation().getName().equals("target")) {
				inputs.add(invocation.getInputMapping().get(invocation.getOperation().getInputParameters().get(0)));
			}
		}
		Assert.assertEquals(2, inputs.size());
		Assert.assertNotEquals(inputs.get(0), inputs.get(1));
	}
}
