package org.ralravel.runtime;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs RunTest in a child JVM on the classes of target/test-classes, with base.dir and the
 * configuration path in a test directory, and keeps its exit status and output.
 */
final class Runtest {

	final int exit;
	final String out;
	final String err;

	private Runtest(int exit, String out, String err) {
		this.exit = exit;
		this.out = out;
		this.err = err;
	}

	static Runtest run(Path base, String... args) throws Exception {
		return run(base, "", new String[0], args);
	}

	/**
	 * @param base base directory and working directory of the run
	 * @param input standard input
	 * @param jvmOptions options of the child JVM
	 * @param args runtest arguments, after -bd, -td and -cfp
	 */
	static Runtest run(Path base, String input, String[] jvmOptions, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", Paths.get("target", "classes").toAbsolutePath().toString()));
		command.addAll(Arrays.asList(jvmOptions));
		command.addAll(Arrays.asList("org.ralravel.runtime.RunTest", "-bd", base.toString(),
				"-td", Paths.get("target", "test-classes").toAbsolutePath().toString(),
				"-cfp", base.resolve("conf").toString()));
		command.addAll(Arrays.asList(args));
		File outFile = base.resolve("stdout.txt").toFile();
		File errFile = base.resolve("stderr.txt").toFile();
		Process process = new ProcessBuilder(command).directory(base.toFile())
				.redirectOutput(outFile).redirectError(errFile).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		int exit = process.waitFor();
		return new Runtest(exit, Files.readString(outFile.toPath()), Files.readString(errFile.toPath()));
	}

	/** The aggregate XML report of a -val run */
	static String testExecs(Path base) throws Exception {
		return Files.readString(base.resolve("build/xml-reports/testExecs.xml"));
	}
}
