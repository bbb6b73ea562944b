/*
 * Builds two compositions from the first two operations of the test driver setting, writes them as
 * BPEL to a temporary file and inspects the text. The first composition invokes operation 0 alone.
 * The second invokes operation 1 and then operation 0. The assertions expect operation 0 to appear
 * as buyBookService and operation 1 as checkPriceService.
 */
package de.dalremex.crc901.basicconfigurator.wsc09;

import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.SettingIORegistry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class WSC09WriterImplTest {

	/**
	 * Two solutions give two cases, each invoking its operations by name.
	 */
	@Test
	public void testOneCasePerSolution() throws IOException {
		// Both compositions share the parsed setting's domain, so they refer to the same operation
		// objects from its repository.
		final SerializationWrapper setting = SettingIORegistry.getInstance().getParser("testset").parse(new FileReader("testrsc/testset/testdriver.testset"));
		final SequentialComposition first = new SequentialComposition(setting.getCompositionDomain());
		// The input and output maps are empty because the checks cover only which operations
		// appear and in what order.
		first.addOperationInvocation(new OperationInvocation(setting.getOperationRepository().get(0), new HashMap<>(), new HashMap<>()));
		final SequentialComposition second = new SequentialComposition(setting.getCompositionDomain());
		second.addOperationInvocation(new OperationInvocation(setting.getOperationRepository().get(1), new HashMap<>(), new HashMap<>()));
		second.addOperationInvocation(new OperationInvocation(setting.getOperationRepository().get(0), new HashMap<>(), new HashMap<>()));

		final File file = File.createTempFile("solutions", ".bpel");
		file.deleteOnExit();
		new WSC09WriterImpl().writeSolutionsToBPEL(List.of(first, second), file);

		final String bpel = Files.readString(file.toPath());
		// The piece before the first case tag is kept, so two solutions give three pieces: the
		// header, then one per case, in solution order.
		final String[] cases = bpel.split("<bpel:case ");
		Assert.assertEquals(3, cases.length);
		// The one-operation solution must name buyBookService and must not mention checkPrice
		// anywhere in its case.
		Assert.assertTrue(cases[1].contains("name=\"service:buyBookService\"") && !cases[1].contains("checkPrice"));
		// Within the second case, checkPriceService must appear before buyBookService, matching
		// the order in which the invocations were added.
		Assert.assertTrue(cases[2].indexOf("service:checkPriceService") < cases[2].indexOf("service:buyBookService"));
	}
}
