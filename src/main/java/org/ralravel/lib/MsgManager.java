package org.ralravel.lib;

/**
 * Message output of a command line tool. Each kind of message has a level, and a message
 * is shown when its level is at or above the visibility level:
 * debug < log < testInfo < warning < testResult < error.
 * A shared instance is available through getHandle().
 */
public class MsgManager {

	public static final int DEBUG = 0;
	public static final int LOG = 10;
	public static final int TEST_INFO = 20;
	public static final int WARNING = 30;
	public static final int TEST_RESULT = 50;
	public static final int ERROR = 60;

	/** Shared instance */
	private static final MsgManager _theMsgManager = new MsgManager();

	/** Visibility level: by default everything but debug messages is shown */
	private int visLevel = DEBUG + 1;

	/**
	 * To get the handle on the MsgManager Object.
	 * @return MsgManager to use.
	 */
	public static MsgManager getHandle() { return _theMsgManager; }

	/**
	 * To set the visibility level
	 * @param level messages under this level are hidden
	 */
	public void setVisLevel(int level) { visLevel = level; }

	/** Debug message, one line on standard error */
	public void debug(String msg, Object sender) {
		if (DEBUG >= visLevel) { System.err.println(msg); }
	}

	/** Information for the user, one line on standard error */
	public void log(String msg, Object sender) {
		if (LOG >= visLevel) { System.err.println(msg); }
	}

	/** Test information, printed as given on standard output */
	public void testInfo(String msg, Object sender) {
		if (TEST_INFO >= visLevel) { System.out.print(msg); System.out.flush(); }
	}

	/** Warning, one line on standard error */
	public void warning(String msg, Object sender) {
		if (WARNING >= visLevel) { System.err.println("WARNING: " + msg); }
	}

	/** Test result, printed as given on standard output */
	public void testResult(String msg, Object sender) {
		if (TEST_RESULT >= visLevel) { System.out.print(msg); System.out.flush(); }
	}

	/** Error, one line on standard error */
	public void error(String msg, Object sender) {
		if (ERROR >= visLevel) { System.err.println("ERROR: " + msg); }
	}
}
