/*
 * Runs Sample, which has a passing and a failing unit, in a child JVM to check the runtest modes.
 * Plain verification stops at the first failure and writes no report, -val runs every unit and
 * writes the XML reports, and -list only lists. It also checks that item arguments pick cases and
 * units, and how a missing class or a missing argument is reported.
 */
package org.ralravel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The runtest start on a class with a passing and a failing unit */
class RunTestTest {

	@TempDir
	Path base;

	@Test
	void verificationStopsAtTheFirstFailure() throws Exception {
		// Without -val the run stops after the failing unit: "pass" never runs, no XML report
		// directory is created, and the exit code is 1.
		Runtest run = Runtest.run(base, "org.ralravel.sample.Sample");
		assertEquals(1, run.exit);
		assertTrue(run.out.contains("Tunit 'fail' exit state .....Failed"), run.out);
		assertFalse(run.out.contains("Tunit 'pass'"), run.out);
		assertTrue(run.out.contains("Class org.ralravel.sample.Sample: ERROR -- 1 test unit(s) aborted"), run.out);
		assertFalse(base.resolve("build/xml-reports").toFile().exists());
	}

	@Test
	void validationRunsEveryUnitAndWritesTheReports() throws Exception {
		// -val runs "pass" even after the failure and writes exactly one report file, named after
		// the class and suite.
		Runtest run = Runtest.run(base, "-val", "org.ralravel.sample.Sample");
		assertEquals(1, run.exit);
		assertTrue(run.out.contains("Tunit 'pass' exit state .....Ok"), run.out);
		assertTrue(run.out.contains("Class org.ralravel.sample.Sample: ERROR -- 1 test unit(s) aborted"), run.out);
		assertFalse(run.out.contains("Test unit ended"), run.out);
		String[] reports = base.resolve("build/xml-reports/org.ralravel.sample").toFile().list();
		assertEquals(1, reports.length);
		assertTrue(reports[0].startsWith("Sample-TS_main-"), reports[0]);
		String execs = Runtest.testExecs(base);
		assertTrue(execs.contains("<testunit name=\"pass\""), execs);
		assertTrue(execs.contains("<failure type=\"Contract Violation Error\">"
				+ "org.ralravel.runtime.ContractViolation: ERROR: check violation: twice 2 is 5</failure>"), execs);
	}

	@Test
	void listShowsSuitesCasesAndUnits() throws Exception {
		// -list exits 0 without running anything, so no exit state is printed.
		Runtest run = Runtest.run(base, "-list", "org.ralravel.sample.Sample");
		assertEquals(0, run.exit);
		assertTrue(run.out.contains("    main                 ->  basic"), run.out);
		assertTrue(run.out.contains("    faults               : units ok, throws, cv, throws2"), run.out);
		assertTrue(run.out.contains("->  faults.throws2"), run.out);
		assertFalse(run.out.contains("exit state"), run.out);
	}

	@Test
	void argumentsPickOneCaseAndOneUnit() throws Exception {
		// "faults.ok" selects a single unit and "checks" a whole case, so units of other cases,
		// like pass and throws, do not run.
		Runtest run = Runtest.run(base, "org.ralravel.sample.Sample", "faults.ok", "checks");
		assertTrue(run.out.contains("Tunit 'ok' exit state .....Ok"), run.out);
		assertTrue(run.out.contains("Tunit 'icv' exit state .....Failed"), run.out);
		assertFalse(run.out.contains("Tunit 'pass'"), run.out);
		assertFalse(run.out.contains("Tunit 'throws'"), run.out);
	}

	@Test
	void classThatIsNotThere() throws Exception {
		// The load error names the class and the directories searched, and the run exits with 1.
		Runtest run = Runtest.run(base, "org.ralravel.sample.Missing");
		assertEquals(1, run.exit);
		assertTrue(run.err.contains("ERROR: can't load class 'org.ralravel.sample.Missing' from "
				+ new File("target/test-classes").getAbsolutePath()), run.err);
		// With no argument at all, the run ends with the usage text on standard error and exit
		// code 1.
		run = Runtest.run(base);
		assertEquals(1, run.exit);
		assertTrue(run.err.contains("usage: runtest"), run.err);
	}
}
