/*
 * Runs the Sample class in a child JVM and checks how SelfTest reports questions to the user,
 * inverted contract violations and exceptions raised by units.
 */
package org.ralravel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SelfTest's check calls, from units of a class run by runtest */
class ChecksTest {

	@TempDir
	Path base;

	@Test
	void testOkAsksTheUser() throws Exception {
		// The input lines "y" and "n" answer the two questions, so "yes" passes, "no" fails and
		// the run exits with 1.
		Runtest run = Runtest.run(base, "y\nn\n", new String[0], "org.ralravel.sample.Sample", "ask");
		assertEquals(1, run.exit);
		assertTrue(run.out.contains("answer to yes (y,n) ? "), run.out);
		assertTrue(run.out.contains("Tunit 'yes' exit state .....Ok"), run.out);
		assertTrue(run.out.contains("ERROR: error raised by user for question: answer to no"), run.out);
		assertTrue(run.out.contains("Tunit 'no' exit state .....Failed"), run.out);
	}

	@Test
	void invertedContractViolationAndException() throws Exception {
		Runtest run = Runtest.run(base, "org.ralravel.sample.Sample", "checks");
		assertTrue(run.out.contains("Inverted contract violation error in 'icv'"), run.out);
		// (?s) lets .* cross lines, and \d+ accepts any line number in the exception trace.
		assertTrue(run.out.matches("(?s).*\nError in class :Sample\\.java\nexception error in method: "
				+ "org\\.ralravel\\.sample\\.Sample\\.ratio\\(\\), line :\\d+/ by zero\n"
				+ "uses in test case :org\\.ralravel\\.sample\\.Sample\\.run, line :\\d+.*"), run.out);
		// -val makes the run write testExecs.xml, where both the inverted contract violation and
		// the ArithmeticException must appear.
		run = Runtest.run(base, "-val", "org.ralravel.sample.Sample", "checks");
		String execs = Runtest.testExecs(base);
		assertTrue(execs.matches("(?s).*<testunit name=\"icv\" time=\"[0-9.]+\" type=\"Valid\"><failure type=\"Inverted Contract Violation\">"
				+ "org\\.ralravel\\.runtime\\.ContractViolation: Inverted contract violation error in 'icv'.*"), execs);
		assertTrue(execs.contains("<error type=\"Exception\">java.lang.ArithmeticException: / by zero</error>"), execs);
	}
}
