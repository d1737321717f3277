/*
 * Checks the runtime Options in two ways. Values built once in this JVM from a command line and
 * two configuration files show priority and ${name} substitution. Child JVM runs cover -help,
 * -bcf, -sov and option errors, along with the lookup of a resource over a group of directories.
 */
package org.ralravel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options as getHandle builds them in this JVM, from a command line and the configuration files
 * on -cfp; -help, -bcf, -sov and the errors in a child JVM.
 */
class OptionsTest {

	@TempDir
	static Path base;

	/**
	 * Built once and shared by every test, so a value set in one test stays set for the others.
	 */
	static Options options;

	/** Base of the child JVM runs */
	@TempDir
	Path dir;

	@BeforeAll
	static void commandLine() throws Exception {
		Path conf = Files.createDirectories(base.resolve("conf"));
		// The two files set base.dir, tclass.dir and html.out.dir, and both set html.out.dir.
		Files.writeString(conf.resolve("stclass.properties"),
				"base.dir=/elsewhere\ntclass.dir=${base.dir}/instr\nhtml.out.dir=/stc\n");
		Files.writeString(conf.resolve("runtest.properties"), "# runtest\nhtml.out.dir=${user.dir}/html\n");
		// Options and plain arguments may be mixed: -val comes between the class name and the unit
		// and is still parsed.
		options = Options.getHandle(new String[] {"-bd", base.toString(), "-cfp", conf.toString(),
				"a.Cls", "-val", "case.unit"});
	}

	@Test
	void commandLineWithSubstitution() {
		// xml.out.dir keeps its default ${base.dir}/build/xml-reports, and base.dir comes from
		// -bd.
		assertEquals(base + "/build/xml-reports", options.getPropertyValue("xml.out.dir"));
		assertEquals(List.of("a.Cls", "case.unit"), options.getOtherArgs());
		assertTrue(options.isSet("val.mode"));
		options.getProperty("noXML.out").setValue("on");
		assertTrue(options.isSet("noXML.out"));
	}

	@Test
	void configurationFilesUnderTheCommandLine() {
		// -bd beats base.dir=/elsewhere from the file, and the file's tclass.dir=${base.dir}/instr
		// then takes the command-line value.
		assertEquals(base.toString(), options.getPropertyValue("base.dir"));
		assertEquals(base + "/instr", options.getPropertyValue("tclass.dir"));
		// runtest.properties wins over stclass.properties's "/stc", and ${user.dir} resolves to
		// the JVM's user.dir.
		assertEquals(System.getProperty("user.dir") + "/html", options.getPropertyValue("html.out.dir"));
	}

	@Test
	void helpAndConfigurationFileOutput() throws Exception {
		// -help prints the usage line and one help line per option, then exits with 0.
		Runtest run = Runtest.run(dir, "-help");
		assertEquals(0, run.exit);
		assertTrue(run.out.startsWith("usage: runtest [options] <class>"), run.out);
		assertTrue(run.out.contains("\n    -bd <path>             [default: ..]\n"), run.out);
		// -bcf prints configuration file text in which each property is a commented-out line with
		// its comment above it; stc.version is not among them.
		run = Runtest.run(dir, "-bcf");
		assertEquals(0, run.exit);
		assertTrue(run.out.startsWith("#--- the root directory of the project"), run.out);
		assertTrue(run.out.contains("\n# base.dir=..\n\n#--- path to configuration files"), run.out);
		assertFalse(run.out.contains("stc.version"), run.out);
	}

	@Test
	void showValuesAndGoOn() throws Exception {
		// -sov prints each value with its default and name, then goes on and fails later because
		// no class is given.
		Runtest run = Runtest.run(dir, "-sov", "-xmldir", "out");
		assertTrue(run.out.contains("\n-xmldir = out   [${base.dir}/build/xml-reports]  -- xml.out.dir\n"), run.out);
		assertTrue(run.out.contains("\n-td = " + new File("target/test-classes").getAbsolutePath()), run.out);
		assertTrue(run.err.contains("no class to test"), run.err);
	}

	@Test
	void errorsNameTheOption() throws Exception {
		// An unknown option stops the run with a single error line and exit code 1.
		Runtest run = Runtest.run(dir, "-nosuch", "a.Cls");
		assertEquals(1, run.exit);
		assertEquals("ERROR: unknown option '-nosuch'\n", run.err);
		// A valued option at the end of the command line has no value after it.
		run = Runtest.run(dir, "a.Cls", "-xmldir");
		assertEquals(1, run.exit);
		assertEquals("ERROR: missing value for option '-xmldir'\n", run.err);
		Path conf = Files.createDirectories(dir.resolve("conf"));
		// A value other than "on" for the bool val.mode in a configuration file is rejected and
		// named with its file.
		Files.writeString(conf.resolve("runtest.properties"), "val.mode=yes\n");
		run = Runtest.run(dir, "a.Cls");
		assertEquals(1, run.exit);
		assertTrue(run.err.contains("bad value 'yes' for 'val.mode' in"), run.err);
	}

	@Test
	void ressourceOnGroupPath() throws Exception {
		Path first = Files.createDirectories(base.resolve("first"));
		Path second = Files.createDirectories(base.resolve("second"));
		Path third = Files.createDirectories(base.resolve("third"));
		Files.writeString(second.resolve("res.txt"), "2");
		Files.writeString(third.resolve("res.txt"), "3");
		String[] path = {first.toString(), second.toString(), third.toString()};
		// Directories are searched in order: "first" has no res.txt, so the copy in "second" is
		// returned before the one in "third".
		assertEquals(second.resolve("res.txt").toFile(), Options.getRessourceOnGroupPath("res.txt", path));
		assertNull(Options.getRessourceOnGroupPath("none.txt", path));
	}
}
