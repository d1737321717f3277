package org.ralravel.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Options of a command line tool: properties defined by the tool, set by their default
 * values, the configuration files and the command line (in increasing priority).
 */
public abstract class Options {

	/** Usage line of the command */
	public static final String USAGE = "usage: runtest [options] <class> [suite | case | case.unit ...]";

	/** A reference to the value of another property: ${name} */
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}");

	/** Properties by name, in definition order */
	private LinkedHashMap<String, Property> properties = new LinkedHashMap<String, Property>();

	/** Command line arguments that are not options, in order */
	private ArrayList<String> otherArgs = new ArrayList<String>();

	/**
	 * Definition of the properties of the tool
	 * @return one row per property, in the Property constructor order: name, option name, type,
	 * default, comment, select key
	 */
	protected abstract String[][] getDefaultOptions();

	/**
	 * Initialize the properties from their definition, the command line and the configuration
	 * files, then process the help, build.cnf.file and show.options.values requests.
	 * @param args command line arguments
	 */
	protected void initialize(String[] args) {
		for (String[] row : getDefaultOptions()) {
			properties.put(row[0], new Property(row[0], row[1], row[2], row[3], row[4], row[5]));
		}

		HashSet<String> fromCommandLine = new HashSet<String>();
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("-")) {
				otherArgs.add(args[i]);
				continue;
			}
			String option = args[i];
			Property prop = findOption(option.substring(1));
			if (prop == null) { fail("unknown option '" + option + "'"); }
			String value = "on";
			if (!prop.getType().equals("bool")) {
				if (++i == args.length) { fail("missing value for option '" + option + "'"); }
				value = args[i];
			}
			setValue(prop, value, "option '" + option + "'");
			fromCommandLine.add(prop.getName());
		}
		substitute();

		for (String dir : getPropertyValue("conf.path").split(File.pathSeparator)) {
			for (String confName : new String[] {"stc.conf.file", "tool.conf.file"}) {
				File confFile = new File(dir, getPropertyValue(confName));
				if (!confFile.isFile()) { continue; }
				Properties values = new Properties();
				try (FileInputStream in = new FileInputStream(confFile)) {
					values.load(in);
				} catch (IOException e) {
					fail("can't read configuration file '" + confFile + "': " + e.getMessage());
				}
				for (String name : values.stringPropertyNames()) {
					if (properties.containsKey(name) && !fromCommandLine.contains(name)) {
						setValue(properties.get(name), values.getProperty(name), "'" + name + "' in '" + confFile + "'");
					}
				}
			}
		}
		substitute();

		if (isSet("help")) {
			System.out.println(USAGE);
			for (Property prop : properties.values()) { System.out.println(prop.getHelp()); }
			System.exit(0);
		}
		if (isSet("build.cnf.file")) {
			String separator = "";
			for (Property prop : properties.values()) {
				if (!prop.getSelectKey().equals("")) {
					System.out.println(separator + prop.getCnfFile());
					separator = "\n";
				}
			}
			System.exit(0);
		}
		if (isSet("show.options.values")) {
			for (Property prop : properties.values()) { System.out.println(prop.showValue()); }
		}
	}

	/**
	 * Get a property
	 * @param name property name
	 * @return the property, null if there is none of that name
	 */
	public Property getProperty(String name) { return properties.get(name); }

	/**
	 * Get the value of a property
	 * @param name property name
	 * @return the value, after substitution
	 */
	public String getPropertyValue(String name) { return properties.get(name).getValue(); }

	/**
	 * @param name name of a bool property
	 * @return true if the property is "on"
	 */
	public boolean isSet(String name) { return getPropertyValue(name).equals("on"); }

	/**
	 * @return the command line arguments that are not options, in order
	 */
	public ArrayList<String> getOtherArgs() { return otherArgs; }

	/**
	 * Find the property of a command line option: its option name, or its name when it has none
	 */
	private Property findOption(String option) {
		for (Property prop : properties.values()) {
			String optName = prop.getOptName().equals("") ? prop.getName() : prop.getOptName();
			if (optName.equals(option)) { return prop; }
		}
		return null;
	}

	private void setValue(Property prop, String value, String origin) {
		try {
			prop.setValue(value);
		} catch (IllegalArgumentException e) {
			fail("bad value '" + value + "' for " + origin);
		}
	}

	private void fail(String msg) {
		MsgManager.getHandle().error(msg, this);
		System.exit(1);
	}

	/**
	 * Set the substituted value of each property whose value changes by substitution
	 */
	private void substitute() {
		for (Property prop : properties.values()) {
			String value = substitutedValue(prop);
			if (!value.equals(prop.getValue())) { prop.setSubstValue(value); }
		}
	}

	/**
	 * Substitute the raw (or default) value of a property: "sys:NAME" gives the Java system
	 * property NAME (empty when unset), and each ${name} gives the substituted value of the
	 * property name (empty when unknown).
	 */
	private String substitutedValue(Property prop) {
		String value = prop.isDefined() ? prop.getRawValue() : prop.getDefaultValue();
		if (value.startsWith("sys:")) { return System.getProperty(value.substring(4), ""); }
		Matcher reference = REFERENCE.matcher(value);
		StringBuffer ret = new StringBuffer();
		while (reference.find()) {
			Property referred = properties.get(reference.group(1));
			String replacement = (referred == null) ? "" : substitutedValue(referred);
			reference.appendReplacement(ret, Matcher.quoteReplacement(replacement));
		}
		reference.appendTail(ret);
		return ret.toString();
	}
}
