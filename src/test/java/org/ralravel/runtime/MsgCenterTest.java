/*
 * Checks that MsgCenter sends each message family to a file, appended or truncated, or to standard
 * output or standard error, and that it hides messages below a family's visibility level. Both
 * standard streams are captured around each test.
 */
package org.ralravel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MsgCenter families: their files, standard outputs and visibility */
class MsgCenterTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream stdout;
	private PrintStream stderr;

	/**
	 * Each test captures into new buffers, and the real streams are put back after it.
	 */
	@BeforeEach
	void capture() {
		stdout = System.out;
		stderr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	@Test
	void filesAndStandardOutputs(@TempDir Path dir) throws Exception {
		MsgCenter center = new MsgCenter();
		String file = dir.resolve("im.log").toString();
		// false truncates the file and true appends to it: "a" then "b" gives "ab", and a new
		// false setting leaves just "c".
		center.setFile("IM", file, false);
		center.write("IM", "a");
		center.setFile("IM", file, true);
		center.write("IM", "b");
		assertEquals("ab", Files.readString(dir.resolve("im.log")));
		center.setFile("IM", file, false);
		center.write("IM", "c");
		assertEquals("c", Files.readString(dir.resolve("im.log")));
		// "STDOUT" and "STDERR" are taken as the standard streams, not as file names, so the file
		// keeps "c".
		center.setFile("IM", "STDOUT", false);
		center.write("IM", "d");
		center.setFile("TI", "STDERR", false);
		center.write("TI", "e");
		assertEquals("c", Files.readString(dir.resolve("im.log")));
		assertEquals("d", out.toString());
		assertEquals("e", err.toString());
	}

	@Test
	void visibilityAndFamilies() {
		MsgCenter center = new MsgCenter();
		// With the default levels, both the VM message and the IM message of level 2 stay hidden.
		center.write("VM", "hidden");
		center.write("IM", 2, "hidden");
		assertEquals("", out.toString() + err.toString());
		// Raising VM's level to 1 makes its messages visible on standard output.
		center.setVisLevel("VM", 1);
		center.write("VM", "shown");
		assertEquals("shown", out.toString());
		// familyIsOk accepts "TR" and refuses "WM".
		assertTrue(center.familyIsOk("TR"));
		assertFalse(center.familyIsOk("WM"));
	}
}
