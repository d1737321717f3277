package org.ralravel.runtime;

import java.io.File;
import java.util.ArrayList;

/**
 * Options class is a Constant, when they are only read when the tool starts, 
 * it manage only static information, and should work only as a Singleton.
 */
public class Options extends org.ralravel.lib.Options {
	
	/**
	 * Each row follows the Property constructor order: name, option name, type, default, comment,
	 * select key. Types must be names known to Property, and "sys:" defaults skip the type check.
	 * An empty option name makes help and value listings use the property name.
	 */
	private static final String[][] DEFAULT_OPTIONS = new String[][] {
		// VERSION
		new String[] {"stc.version", "", "string", "4.0rc6", "STclass version", ""},
		
		// DIRECTORY AND PATH DEFINITION
		new String[] {"base.dir", "bd", "path", "..",
			"the root directory of the project, can be designed by '${base.dir} in the other path definitions", "stc"},
		new String[] {"conf.path", "cfp", "path:...:path", "${stclass.home}/conf:${user.home}/.stc/conf:${base.dir}/conf",
			"path to configuration files, all directories in path are explored in the definition order", "stc"}, 
		
		// GENERAL PROPERTIES
		new String[] {"stc.version", "", "string", "draft", "STclass version", ""},
		new String[] {"silent.mode", "quiet", "bool", "off", "silent or quiet mode", ""},
		new String[] {"debug.mode", "debug", "bool", "off", "debug mode", ""},
		new String[] {"tclass.dir", "td", "path", "${base.dir}/build/tclass", "the directory who are instrumented class files", "stc"}, 
		new String[] {"class.dir", "d", "path", "${base.dir}/build/class", "the directory who are non instrumented class files", "stc"},
		new String[] {"source.path", "", "path:...:path", "${base.dir}/src", "paths of the source files", "stc"},
		new String[] {"help", "help", "bool", "off", "show this help message", ""}, 
		new String[] {"show.options.values", "sov", "bool", "off", "show actual value of each option", ""}, 
		new String[] {"build.cnf.file", "bcf", "bool", "off", "build a default configuration file (output on stdout)", ""}, 
		new String[] {"save.path", "", "path", "${user.dir}/tmp.properties", "path of file to store properties save", "tool"}, 

		// MODES AND CONFIGURATION FILES
		new String[] {"ver.mode", "ver", "bool", "on", "verification mode: implies no silent, no xml report, " + 
				"stop on the first error, launch 'verif' TestUnits", ""} , 
		new String[] {"val.mode", "val", "bool", "off", "validation mode: implies silent, xml report, continue over " +
				"the errors, launch only 'valid' TestUnits", ""},
		new String[] {"stc.conf.file", "", "path", "stclass.properties", "name of the STclass tools common configuration files", ""},
		new String[] {"tool.conf.file", "", "path", "runtest.properties", "name of the runtest specific configuration files", ""},

		// SYSTEM PROPERTIES
		new String[] {"stclass.home", "", "path", "sys:stclass.home", "home_dir of STclass (system level)", ""},
		new String[] {"java.version", "", "string", "sys:java.specification.version", "current java version (system.level", ""},
		new String[] {"user.dir", "", "path", "sys:user.dir", "directory who command is launched (system level)", ""},
		new String[] {"classpath", "", "path:...:path", "sys:classpath", "java classpath (system level)", "stc"},
		new String[] {"user.home", "", "path", "sys:user.home", "home_dir of the user (system level)", ""},
		
		// JTEST PROPERTIES
		new String[] {"stat.out", "stat", "bool", "off", "profiling and statistics output", ""},
		new String[] {"noXML.out", "noxml", "bool", "off", "prevent XML report output", ""},
		new String[] {"html.out", "html", "bool", "off", "request for an HTML report output", ""},
		new String[] {"list.out", "list", "bool", "off", "display all available test elements", ""},
		new String[] {"html.out.dir", "htmldir", "path", "${base.dir}/build/web/test-report", "write the html reports " +
				"in the directory specified", "tool"},
		new String[] {"xslt.profile", "", "path", "${stclass.home}/lib/stclass/xslt/jtest/profile.xsl", "to manage " +
						"profiling XML data transformations", "tool"},
		new String[] {"img.path", "", "path", "${stclass.home}/lib/stclass/img/", "who find images for HTML outputs", "tool"},
		new String[] {"xml.out.dir", "xmldir", "path", "${base.dir}/build/xml-reports", "write the xml reports " +
				"in the directory specified", "tool"} }; 

	private ArrayList<File> filesToAnalyse;
	
	private boolean srcFilesAnalyzed = false;

	/**
	 * Options lists of STclass runtime: predefined values, options and paths
	 * @see org.ralravel.lib.Options#getDefaultOptions()
	 */
	@Override
	protected String[][] getDefaultOptions(){
		return DEFAULT_OPTIONS;
	}
	
	/** Singleton instance **/
	private static Options instance = null;

	/** Get the instance of this Singleton class
	 */
	public static Options getHandle() { return instance; }
	
	/**
	 * Create and initialize options from standard command line options
	 * @param args command line arguments
	 */
	public static Options getHandle(String[] args) {
		// Arguments are read only on the first call; later calls return the same instance and
		// ignore args.
		if (instance == null) {
			instance = new Options();
			instance.initialize(args);
		}
		return instance;
	}
	
	/**
	 * Private constructor of the singleton
	 */
	private Options(){}
			
	/**
	 * Research a file on group
	 * @param path asked path
	 * @param groupPath Array of paths defined
	 * @return path of the ressource found, null if not found
	 */
	public static File getRessourceOnGroupPath (String path, String[] groupPath) {
		// Directories are tried in array order and the first existing, readable match wins; no
		// match or an empty array gives null.
		File searchFile = null;
		boolean found = false;
		for(String curPath : groupPath) {
			searchFile = new File(curPath + File.separator + path);
			if (searchFile.exists() && searchFile.canRead()) { 
				found = true; 
				break; 
			}
		}
		if (!found) { searchFile = null; }
		return searchFile;
	}

	
///////////////////////////////////////////////////////////////////
// Getters of common used list of options    
///////////////////////////////////////////////////////////////////
	
	/**
	 * Get source paths list
	 * @return Array of source paths
	 */
	public String[] getSourcePaths() {
		// Split on the local path separator, which verifiedValue already applied to path lists; an
		// empty value yields one empty string.
		String[] ret = getPropertyValue("source.path").split(File.pathSeparator);
		return ret;
	}
	
	
	/**
	 * Get class paths list
	 * @return Array of class paths
	 */
	public String[] getClassPaths() {
		String[] ret = getPropertyValue("classpath").split(File.pathSeparator);
		return ret;
	}
	
}
