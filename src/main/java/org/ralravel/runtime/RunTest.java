package org.ralravel.runtime;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.ralravel.lib.MsgManager;

/**
 * The runtest command: runs the self-tests of a class.
 * Usage: runtest [options] class [suite | case | case.unit ...]
 */
public class RunTest {

	/**
	 * @param args command line: options, the fully qualified name of the class to test, then the
	 * suites, cases and units to run (all of them when none is given)
	 */
	public static void main(String[] args) throws Exception {
		// Options first: TResult and Writer take Options.getHandle() when they load.
		Options options = Options.getHandle(args);
		ArrayList<String> items = options.getOtherArgs();
		if (items.isEmpty()) {
			MsgManager.getHandle().error("no class to test, " + Options.USAGE, null);
			System.exit(1);
		}
		String className = items.remove(0);

		String[] dirs = { options.getPropertyValue("tclass.dir"), options.getPropertyValue("class.dir") };
		URL[] urls = new URL[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			urls[i] = new File(dirs[i]).toURI().toURL();
		}
		Class<?> testedClass = null;
		try {
			testedClass = new URLClassLoader(urls, RunTest.class.getClassLoader()).loadClass(className);
		} catch (ClassNotFoundException | LinkageError e) {
			MsgManager.getHandle().error("can't load class '" + className + "' from "
					+ String.join(File.pathSeparator, dirs) + ": " + e, null);
			System.exit(1);
		}

		SelfTest selfTest = (SelfTest) SelfTest.getHandle(testedClass);
		selfTest.testOptions(testedClass.getConstructor().newInstance(), args);
		System.exit(selfTest.test() ? 0 : 1);
	}
}
