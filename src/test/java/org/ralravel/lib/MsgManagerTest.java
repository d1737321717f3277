/*
 * Checks which MsgManager calls are printed at the default visibility level, at 50 and at 0, and
 * on which stream. It captures standard output and standard error for one round of all six calls.
 */
package org.ralravel.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The levels of MsgManager: default, silent (50) and debug (0) */
class MsgManagerTest {

	/**
	 * The streams are restored in finally, so a throwing call cannot leave System.out and
	 * System.err redirected.
	 */
	private static String[] writeAll(MsgManager mm) {
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			mm.debug("debug", null);
			mm.log("log", null);
			mm.testInfo("\tinfo\n", null);
			mm.warning("warning", null);
			mm.testResult("result", null);
			mm.error("error", null);
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
		}
		return new String[] {out.toString(), err.toString()};
	}

	@Test
	void levels() {
		MsgManager mm = MsgManager.getHandle();
		String[] output = writeAll(mm);
		// The default level 1 hides only debug (0), and testInfo and testResult print without
		// adding a newline.
		assertEquals("\tinfo\nresult", output[0]);
		assertEquals("log\nWARNING: warning\nERROR: error\n", output[1]);
		// At 50 only testResult (50) and error (60) pass; the shared instance keeps the last level
		// set.
		mm.setVisLevel(50);
		output = writeAll(mm);
		assertEquals("result", output[0]);
		assertEquals("ERROR: error\n", output[1]);
		mm.setVisLevel(0);
		output = writeAll(mm);
		assertEquals("\tinfo\nresult", output[0]);
		assertEquals("debug\nlog\nWARNING: warning\nERROR: error\n", output[1]);
	}
}
