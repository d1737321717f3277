package org.ralravel.runtime;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** This class  manage the different message families (families of messages) and
 *  the output devices.
 * Families of message are:
 * - VM: set of messages indicating the state of the virtual machine (execution of methods, ...),
 * - EM: set of messages upward errors messages (can not be masks),
 * - IM: set of messages giving information to the user,
 * - TI: further family written on standard output,
 * - TR: set of messages who translate actions done and results for the presentation layer.
 * A shared instance is available through getHandle().
 */
public class MsgCenter {
		
    /**
     * Internal class given information about a message family
     */
	class MsgFamily {
	    
	    /** Name of this family */
	    String name;
	    
	    /** Visibility level of this family */
	    int visLevel;

	    /** Default display level for this family */
	    int defLevel;
		
		/** Output file handler (File Descriptor) for this family */
		PrintStream outFHD;
		
		/** true if the file handler should be closed by STclass (own file) */
		boolean shouldBeClosed;
		
		/** Constructor for message family record (status and action defaults) 
		 * @param aName name of the family
		 * @param aVisLevel visibility level of the family
		 * @param aDefLevel default level for messages for this family
		 * @param aFHD actual FileDescriptor for family
		 */
		public MsgFamily(String aName, int aVisLevel, int aDefLevel, PrintStream aFHD) {
			name = aName; 
			visLevel = aVisLevel; 
			defLevel = aDefLevel; 
			outFHD = aFHD;
			shouldBeClosed = false;
		}
	} // end of internal class MsgFamily
	
	/**
	 * MsgCenter Object who manage messages.
	 */
	public static final MsgCenter _theMsgCenter = new MsgCenter();
	
	/** Book of MsgFamily who contains status and actions to log messages */
	private Hashtable _familys = new Hashtable(5);

	/**
	 * To get the handle on the MessageCenter Object.
	 * @return MsgCenter to use.
	 */
	public static MsgCenter getHandle() { return _theMsgCenter; }
	
	/**
	 * To know if family is available or not.
	 * @param family code of the family
	 * @return true if family is accepted
	 */
	public boolean familyIsOk(String family) { return _familys.containsKey(family); }
	
	/**
	 * To print message for family with default level. 
	 * Format is: "message"
	 * @param family code of the family
	 * @param message message to be printed
	 */
	public void write(String family, String message) {
		// The family must be registered (see familyIsOk); an unknown code makes current null.
		MsgFamily current = (MsgFamily)_familys.get(family);
		write(family, current.defLevel, message);
	}
	
	/**
	 * To print message for family with corresponding level
	 * Format is: "message"
	 * @param family code of the family
	 * @param level level used for this message
	 * @param message message to be printed
	 */
	public void write(String family, int level, String message) {
		MsgFamily current = (MsgFamily)_familys.get(family);
		// A message prints when its level is at or below the family visibility: with IM at 1,
		// levels 0 and 1 print and 2 is dropped.
		if (current.visLevel >= level) { 
			current.outFHD.print(message); 
			// Flushed after every message, so output appears in the order written.
			current.outFHD.flush();
		}
	}
	
	/**
	 * To set default visibility level of family
	 * @param family code of the family
	 * @param newLevel new status for family
	 */
    public void setDefaultLevel(String family, int newLevel) {
		MsgFamily current = (MsgFamily)_familys.get(family);
		current.defLevel = newLevel;
	}
	
	/**
	 * To set visibility level of family
	 * @param family code of the family
	 * @param newLevel new status for family
	 */
    public void setVisLevel(String family, int newLevel) {
		MsgFamily current = (MsgFamily)_familys.get(family);
		current.visLevel = newLevel;
	}
	
	/**
	 * To set file or special name for a message family.
	 * Note: a file name set to "STDOUT" or "STDERR" set output to standard (output or error)
	 * @param family code of the family
	 * @param fileName name of the file
	 * @param append if true append the output to the existing file
	 */
    public void setFile(String family, String fileName, boolean append) {
		MsgFamily current = (MsgFamily)_familys.get(family);
		PrintStream out = System.out;
		// Closes only a file this object opened; System.out and System.err never have
		// shouldBeClosed set.
		if (current.shouldBeClosed) { 
			current.outFHD.close(); 
			current.shouldBeClosed = false;
		}
		// Standard streams are not owned, so shouldBeClosed stays false for them.
		if (fileName.equals("STDOUT")) { current.outFHD = System.out; }
		else if (fileName.equals("STDERR")) { current.outFHD = System.err; }
		else { 
			try {	out = new PrintStream(new FileOutputStream(fileName,append)); }
			catch (FileNotFoundException e) { 
				// A file that cannot be opened ends the whole JVM with status 1.
				System.err.println("FATAL ERROR: file '" + fileName + "' can not be opened to write '" + family + "' family messages");
				System.exit(1);
			}
			catch (IOException e) { 
				System.err.println("FATAL ERROR: IO exception on '" + fileName + "' for '" + family + "' family messages");
				System.exit(1);
			}
			current.outFHD = out;
			current.shouldBeClosed = true;
		}
	}
	
	/**
	 * Default constructor, registers the default message families 
	 */
	public MsgCenter() {
		// VM has visibility 0 but default level 1, so VM messages written without a level stay
		// hidden until its visibility is raised to 1. EM prints at level 0.
		_familys.put("IM", new MsgFamily("IM", 1, 1, System.err));
		_familys.put("EM", new MsgFamily("EM", 0, 0, System.err));
		_familys.put("VM", new MsgFamily("VM", 0, 1, System.out));
		_familys.put("TI", new MsgFamily("TI", 1, 1, System.out));
		_familys.put("TR", new MsgFamily("TR", 0, 0, System.out));
	}
	
    /**
     * Finalize methods to close the owned output streams if necessary 
     */
    @Override
    protected void finalize() {
		// Closes only the streams opened by setFile.
		Enumeration e = _familys.elements();
		while (e.hasMoreElements()) {
			MsgFamily current = (MsgFamily)e.nextElement();
			if (current.shouldBeClosed) { current.outFHD.close(); }
		}
	} 
	
}
