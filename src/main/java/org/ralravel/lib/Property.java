package org.ralravel.lib;

import java.io.File;
import java.util.StringTokenizer;

/** Class defining a single property (or option) of a command line tool */
public class Property {
	
	/**
	 * Wrap width for help text and configuration comments.
	 */
	private static final int WIDTH_HELP = 80;
	
	/**
	 * Column where the default and the comment words start in help output.
	 */
	private static final int TAB_HELP = 27;
	
	private static final int WIDTH_SHOW_VALUE = 30;
	
	/**
	 * These toString spellings are what option definitions use; authorizedType, setType and
	 * propertyTypes all match on them.
	 */
	public enum PropertyType { 
		BOOL, INT, STRING, PATH, PATH__PATH;
		
		/** 
		 * @return type name as used in option definitions 
		 */
		@Override
		public String toString() {
			switch (this) {
			case BOOL: return "bool";
			case INT: return "int";
			case STRING: return "string";
			case PATH: return "path";
			case PATH__PATH: return "path:...:path";
			default: throw new AssertionError("Unknown property type: " + this);
			}
		}
	}
    
    /** property name */
    private String name;
    
    /** property name used in command line option */
    private String optName;
    
    /** property type */
    private PropertyType type;
    
    /** property default value */
    private String defaultValue;
    
    /** comment for property */
    private String comment;
    
    /** Raw value of the property (before substitution process) */
    private String value;
    
    /** Value after substitution, used when substitution is done */
    private String substValue;
    
    /** Access key value for the property */
    private String selectKey;
    
    /** 
     * @param aName name of property
     * @param aOptName name of property actually used in command line option
     * @param aType type of property 
     * @param aDefaultValue default value of property
     * @param aComment comment on property
     * @param aSelectkey access key value (string before ':')
     * @throws IllegalArgumentException in case of bad defined type or default value
     */
    public Property(String aName, String aOptName, String aType, 
    		String aDefaultValue, String aComment, String aSelectkey) throws IllegalArgumentException{
    	name = aName; 
    	optName = aOptName; 
    	defaultValue = aDefaultValue; 
    	selectKey = aSelectkey;
    	comment = aComment;
        // type must be set before setDefaultValue, because verifiedValue switches on it.
        type = null;
    	setType(aType);
    	if (type == null) { throw new IllegalArgumentException("Bad type in '" + name + "': " + aType); }
    	// Re-checks the default against the type and stores its normalised form; a bad default
    	// throws IllegalArgumentException.
    	setDefaultValue(aDefaultValue); // test value compatibility with type
    	value = null;
    	substValue = null; // no substitution value by default
    }
    
    /** 
     * Test if a property type is valid
     * @param aType property type
     * @return true if type is valid property type
     */
    boolean authorizedType(String aType) {
    	boolean ret = false;
    	for (PropertyType typ : PropertyType.values()) {
    		if (typ.toString().equals(aType)) {
    			ret = true;
    			break;
    		}
    	}
    	return ret; 
    }
    
    /** 
     * Get the property type as a string
     * @return string name of the property type
     */
    public String getType() { 
    	return type.toString();
    }
    
    /** 
     * Get the property name
     * @return name of the property 
     */
    public String getName() { return name; }
    
    /** 
     * Get the option name
     * @return name of the option 
     */
    public String getOptName() { return optName; }
    
    /** 
     * Get the selection key
     * @return property selection key 
     */
    public String getSelectKey() { return selectKey; }
    
    /** 
     * @return property comment 
     */
    public String getComment() { return comment; }
    
    /**
     * @return property default value 
     */
    public String getDefaultValue() { return defaultValue; }
    
    /** 
     * @return true if value is defined 
     */
    public boolean isDefined() { return value != null; }
    
    /** 
     * @return value of property 
     */
    public String getValue() { 
    	String theValue = (value == null) ? getDefaultValue() : value;
    	// Precedence is substituted value, then raw value, then default.
    	if (substValue != null) { theValue = substValue; } // substituted value has priority
    	return theValue; 
    }
    
    /** 
     * @return property raw value only 
     */
    public String getRawValue() { return value; }
    
    /**
     * Get a formated string for help output
     * @return help for property
     */
    public String getHelp () {
    	StringBuilder ret = new StringBuilder(240);
    	ret.append("    -");
    	if ((optName != null) && (!optName.equals(""))) {  // optName in priority
    		ret.append(optName);
    	} else {
    		ret.append(name);
    	}
    	// Every type but bool shows its placeholder, e.g. "    -bd <path>".
    	if ((!getType().equals("bool")) && (!getType().equals(""))) { ret.append(" <" + type + ">"); }
    	// Pads to column 27; a longer option text gets no padding and the comment simply follows
    	// it.
    	while (ret.length() < TAB_HELP) { ret.append(" "); }
    	int l = TAB_HELP; 
    	// A non-empty default takes its own line, so the comment starts on the next line, indented
    	// to column 27.
    	if ((defaultValue != null) && (!defaultValue.equals(""))) {
    		ret.append("[default: " + getDefaultValue() + "]\n");
    		for (int i = 0; i < TAB_HELP; i++) { ret.append(" "); }
    	}
    	// The comment must not be null, as StringTokenizer rejects null.
    	StringTokenizer words = new StringTokenizer(comment, " ");
    	while (words.hasMoreTokens()) {
    		String word = words.nextToken();
    		// Each word counts its length plus one space. At l=75 a 6-letter word gives 81 > 80
    		// and wraps. A word longer than 53 chars still overruns on its own line.
    		if ((l + word.length()) > WIDTH_HELP) {
    			ret.append("\n");
    			for (int i = 0; i < TAB_HELP; i++) { ret.append(" "); }
    			l = TAB_HELP;
    		}
    		ret.append(word + " ");
    		l += (word.length() + 1);
    	}
    	return ret.toString();
    }
    
    /** 
     * Get the name, the value and the default value of property
     * @return formated string giving name and value of the property 
     */
    public String showValue() {
    	StringBuilder ret = new StringBuilder(WIDTH_HELP);
    	if ((optName != null) && (!optName.equals(""))) {  // optName in priority
    		ret.append("-" + optName);
    	} else {
    		ret.append(name);
    	}
		ret.append(" = "); 
		ret.append(getValue());
		// The default is shown in brackets only when a raw value was set.
		if (isDefined()) {
			ret.append("   [" + getDefaultValue() + "]");
		}
		if ((optName != null) && (!optName.equals(""))) {
			ret.append("  -- " + name);
		} 
    	if (substValue != null) {
    		String val = (value == null) ? getDefaultValue() : value;
    		ret.append("\n\t  before substitution: " + val);
    	}
    	return ret.toString();
    }

    /** 
     * Return a string formated to a configuration file
     * @return formated string giving comment, name and default value 
     */
    public String getCnfFile() {
    	StringBuilder ret = new StringBuilder(WIDTH_HELP);
    	ret.append("#--- ");
    	// 5 is the length of "#--- "; the continuation prefix "#     " is 6, hence l=6 below.
    	int l = 5; 
    	StringTokenizer words = new StringTokenizer(comment, " ");
    	while (words.hasMoreTokens()) {
    		String word = words.nextToken();
    		if ((l + word.length()) > WIDTH_HELP) {
    			ret.append("\n#     ");
    			l = 6;
    		}
    		ret.append(word + " ");
    		l += (word.length() + 1);
    	}
    	// Written as a comment, so the generated file sets nothing until the line is uncommented.
    	ret.append("\n# " + name + "=" + getDefaultValue());
    	return ret.toString();
    }
    
    /**
     * Get an array of all property type possible string
     * @return Array of all defined property type possible value.
     */
    public static String[] propertyTypes() {
    	String[] ret = new String[PropertyType.values().length];
    	int i = 0;
    	for (PropertyType typ : PropertyType.values()) {
    		ret[i] = typ.toString();
    		i++;
    	}
    	return ret;
    }
    
    /**
     * Check if aType is an existing PropertyType type value.
     * If true sets type value with aType.
     * @param aType type of property 
     */
    private void setType(String aType) {
    	// An unknown type name leaves type unchanged, null when called from the constructor.
    	for (PropertyType typ : PropertyType.values()) {
    		if (typ.toString().equals(aType)) {
    			type = typ;
    			break;
    		}
    	}
    }
    
    /**
     * Set the actual property value
     * @param aValue new property raw value
     * @throws IllegalArgumentException in case wrong value for property
     */
    public void setValue(String aValue) throws IllegalArgumentException {
    	value = verifiedValue(aValue, false);
    	if (value == null) { throw new IllegalArgumentException("Bad value"); }
    }
    
    /**
     * Set the actual substituted value
     * @param aValue new property substituted value
     * @throws IllegalArgumentException if the value is null
     */
    public void setSubstValue(String aValue) throws IllegalArgumentException {
    	substValue = aValue;
    	if (substValue == null) { 
    		throw new IllegalArgumentException("Bad value" + aValue); 
    	}
    }
    
    /**
     * Set the property default value
     * @param aValue default property value
     * @throws IllegalArgumentException in case of value problem
     */
    public void setDefaultValue(String aValue) throws IllegalArgumentException {
    	// "sys:" defaults are stored as given, without any check against the type.
    	if (aValue.startsWith("sys:")) {
    		defaultValue = aValue;
    	} else {
    		defaultValue = verifiedValue(aValue, false);
    		if (defaultValue == null) { 
    			throw new IllegalArgumentException("Bad value in '" + name + "': " + aValue); 
    		}
    	}
    }
    
    /* 
     * Check if aValue is a valid value based on the property type.
     * Path values are normalized to the local path separator.
     * @param aValue a string representing the value
     * @param isFinal if true, an empty string value is not valid
     * @return aValue if valid, null if aValue is not valid.
     */
    private String verifiedValue (String aValue, boolean isFinal) {
    	// isFinal only matters for STRING; every call shown passes false, so an empty string is
    	// accepted there.
    	switch (type) {
    	case BOOL: 
    		// Null, empty and "off" all become "off"; only "on" is kept as is, so "true" or "ON"
    		// is rejected.
    		if ((aValue == null) || (aValue.equals("")) || (aValue.equals("off"))) { aValue = "off"; break; }
    		if (aValue.equals("on")) { break; }
    		aValue = null;
    		break;
    	case INT: 
    		try { 
    			// Parsed only to check it; the original text is kept, so "007" stays "007". Null,
    			// "1.5" or "3000000000" (above Integer.MAX_VALUE) throw NumberFormatException and
    			// are rejected.
    			new Integer(aValue); 
    		} catch (NumberFormatException e) { aValue = null; }
    		break;
    	case STRING: 
    		if ((isFinal) && (aValue.equals(""))) { aValue = null; }
    		break;
    	case PATH__PATH: 
    		if (File.pathSeparatorChar == ':') {
    			if (aValue.indexOf(";") != -1) {
    				aValue = aValue.replace(';', ':');
    			}
    		}
    		// On ';' systems every ':' becomes ';', then an entry of a single uppercase letter gets
    		// its drive colon back: "a:C:/x" becomes "a;C;/x", then "a;C:/x".
    		if (File.pathSeparatorChar == ';') {
    			if (aValue.indexOf(":") != -1) {
    				aValue = aValue.replace(':', ';');
    				aValue = aValue.replaceAll("(^|;)([A-Z]);", "$1$2:");
    			}
    		}
        // No break above, so PATH__PATH falls through to here and each separator-converted list
        // also gets the single-path normalisation; on Unix "a//b/" becomes "a/b".
        case PATH: 
        	File tmpf = new File(aValue);
        	aValue = tmpf.getPath();
    		break;
    	}
    	return aValue;
    }        
}
