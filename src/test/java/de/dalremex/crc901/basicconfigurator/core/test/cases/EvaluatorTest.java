/*
 * Runs the example evaluator end to end with the shipped properties, the bookshop scenario and the
 * query q1. One test captures standard output and checks the printed composition. The other runs a
 * copy of the settings whose algorithm value was changed and checks the error message.
 */
package de.dalremex.crc901.basicconfigurator.core.test.cases;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Assert;
import org.junit.Test;

public class EvaluatorTest {

	private static final String PROPERTIES = "src/main/resources/example/evaluator.properties";
	private static final String SCENARIO = "src/main/resources/example/bookshop.testset";

	/**
	 * The shipped example prints the composition that orders and then ships the book.
	 */
	@Test
	public void testExamplePrintsComposition() throws Exception {
		// Standard output is swapped for an in-memory stream, and the finally block puts the saved
		// stream back even when main throws.
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Evaluator.main(new String[] { PROPERTIES, SCENARIO, "q1" });
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the split works with every platform's line separator.
		final String[] lines = printed.toString().split("\\R");
		Assert.assertEquals(3, lines.length);
		Assert.assertEquals("Composition ((25.0,2.0)):", lines[0]);
		// The variable that order binds is matched by pattern, not by a fixed name, because the
		// test does not know which name will be chosen.
		Assert.assertTrue(lines[1], lines[1].matches("\\((\\w+)\\) := order\\(c, b\\);"));
		Assert.assertEquals("ship(" + lines[1].substring(1, lines[1].indexOf(')')) + ", b, c);", lines[2].substring(lines[2].indexOf(":= ") + 3));
	}

	/**
	 * A wrong value in the settings ends the example with the message of the settings.
	 */
	@Test
	public void testWrongSettingEndsExample() throws Exception {
		final File properties = File.createTempFile("evaluator", ".properties");
		properties.deleteOnExit();
		// Only the algorithm value in a temporary copy is changed. If the shipped file lacked
		// "algorithm=backward", nothing would be replaced, main would run normally, and fail would
		// be reached.
		Files.writeString(properties.toPath(), Files.readString(Paths.get(PROPERTIES)).replace("algorithm=backward", "algorithm=foo"));
		try {
			Evaluator.main(new String[] { properties.getPath(), SCENARIO, "q1" });
			Assert.fail("The example must not run with algorithm=foo");
		} catch (final IOException e) {
			Assert.assertEquals("Invalid algorithm foo", e.getMessage());
		}
	}
}
