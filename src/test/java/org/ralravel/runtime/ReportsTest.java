/*
 * Runs Sample in a child JVM to check the HTML report written under build/web/test-report, the
 * per-method call counts printed by -stat, and the profiler lines shown only with -debug.
 */
package org.ralravel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HTML report (-html) and the call statistics (-stat) */
class ReportsTest {

	@TempDir
	Path base;

	@Test
	void htmlReport() throws Exception {
		// stclass.home is passed to the child JVM as the absolute working directory.
		String home = "-Dstclass.home=" + new File("").getAbsolutePath();
		Runtest.run(base, "", new String[] {home}, "-val", "-html", "org.ralravel.sample.Sample");
		String html = Files.readString(base.resolve("build/web/test-report/index.html"));
		// The basic case appears both as a failing and as a passing row, with the contract
		// violation message in the report.
		assertTrue(html.contains("<td>basic</td><td>fail</td>"), html);
		assertTrue(html.contains("<td>basic</td><td>pass</td>"), html);
		assertTrue(html.contains("failure (Contract Violation Error):"), html);
		assertTrue(html.contains("ERROR: check violation: twice 2 is 5"), html);
		assertTrue(html.contains("2 units,\n              1 failed"), html);
	}

	@Test
	void callStatistics() throws Exception {
		Runtest run = Runtest.run(base, "-val", "-stat", "org.ralravel.sample.Sample");
		// Counts are aligned in a column: twice is called twice, and unused, never called, is
		// flagged.
		assertTrue(run.out.contains("Calls of 'org.ralravel.sample.Sample' methods\n"
				+ "\ttwice                     :  2\n"
				+ "\tunused                    :  0     Insufficient tests !!\n"), run.out);
	}

	@Test
	void profileLogShownInDebugMode() throws Exception {
		Runtest run = Runtest.run(base, "-debug", "org.ralravel.sample.Sample", "log");
		assertEquals(0, run.exit);
		assertTrue(run.err.contains("PROFILE: execution of 'org.ralravel.sample.Sample.twice()'"), run.err);
		// Without -debug, the same run prints no PROFILE line on standard error.
		run = Runtest.run(base, "org.ralravel.sample.Sample", "log");
		assertFalse(run.err.contains("PROFILE"), run.err);
	}
}
