/*
 * Runs Sample's "faults" case and other item lists in a child JVM. It checks that a throwing unit
 * is reported once, that unknown items only produce warnings, and that testExecs.xml keeps each
 * class of a package and only the newest run of a suite.
 */
package org.ralravel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Faults seen when running: throwing units, unknown items, the units kept in testExecs.xml */
class FaultsTest {

	@TempDir
	Path base;

	/** The XML element of a unit, which must appear once */
	private static String unit(String execs, String name) {
		// Takes the text from the unit's opening tag up to its first closing tag, after asserting
		// that the opening tag exists.
		int start = execs.indexOf("<testunit name=\"" + name + "\"");
		assertTrue(start >= 0, execs);
		// A second search starting just after the first match must find nothing, so a unit
		// recorded twice fails here.
		assertEquals(-1, execs.indexOf("<testunit name=\"" + name + "\"", start + 1), execs);
		return execs.substring(start, execs.indexOf("</testunit>", start));
	}

	@Test
	void aThrowingUnitFailsOnce() throws Exception {
		Runtest run = Runtest.run(base, "-val", "org.ralravel.sample.Sample", "faults");
		// Three of the case's four units (throws, cv and throws2) are counted as aborted.
		assertTrue(run.out.contains("ERROR -- 3 test unit(s) aborted"), run.out);
		String execs = Runtest.testExecs(base);
		assertTrue(unit(execs, "throws").contains("<toDo type=\"\">java.lang.reflect.InvocationTargetException"), execs);
		assertTrue(unit(execs, "cv").contains("<failure"), execs);
		String throws2 = unit(execs, "throws2");
		assertTrue(throws2.contains("<toDo"), execs);
		assertFalse(throws2.contains("<failure"), execs);
	}

	@Test
	void unknownItemsAreWarnings() throws Exception {
		Runtest run = Runtest.run(base, "org.ralravel.sample.Sample", "nosuch", "foo.1", "faults.ok");
		// Exit 0: unknown items are skipped with a warning and the only unit that runs, faults.ok,
		// passes.
		assertEquals(0, run.exit);
		assertTrue(run.err.contains("WARNING: Can'not retrieve a test suite or test case for the item: nosuch"), run.err);
		assertTrue(run.err.contains("WARNING: Unknown test case 'TC_foo' in 'foo.1"), run.err);
		assertFalse(run.err.contains("Incorrect message type"), run.err);
	}

	@Test
	void testExecsKeepsEachClassOfAPackage() throws Exception {
		Runtest.run(base, "-val", "org.ralravel.sample.Sample");
		Runtest.run(base, "-val", "org.ralravel.sample.Other");
		String execs = Runtest.testExecs(base);
		assertTrue(execs.contains("classname=\"Sample\""), execs);
		assertTrue(execs.contains("classname=\"Other\""), execs);
	}

	@Test
	void testExecsKeepsTheNewestRunOfASuite() throws Exception {
		// The first run fails because of the system property, and the second passes. The report
		// must hold the second run's result, which has no failure.
		assertEquals(1, Runtest.run(base, "", new String[] {"-Dother.fail=true"}, "-val", "org.ralravel.sample.Other").exit);
		assertEquals(0, Runtest.run(base, "-val", "org.ralravel.sample.Other").exit);
		String execs = Runtest.testExecs(base);
		assertTrue(execs.contains("<testunit name=\"maybe\""), execs);
		assertFalse(execs.contains("<failure"), execs);
	}
}
