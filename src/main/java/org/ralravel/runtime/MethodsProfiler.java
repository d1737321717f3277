package org.ralravel.runtime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ralravel.runtime.observer.TResult;

/** This class manage method calls (or execution) in STclass (profiling feature).
 */
public class MethodsProfiler {
	
	/** 
	 * To get a MethodsProfiler Object (profile activated on the given class)
	 * 
	 * @param aClass profiled class
	 * @return MethodsProfiler object of profiled class
	 */
	public static MethodsProfiler getHandle(Class aClass) {
		// Lookup is by class name, so every Class with the same name gets the first profiler
		// registered for it.
		MethodsProfiler ret = inRegister(aClass);
		if (ret == null) { // not in register
			ret = new MethodsProfiler(aClass);
			toRegister(aClass, ret); 
		}
		return ret;
	}
	
	/**
	 * Name of profiled class
	 * 
	 * @return profiled class name
	 */
	public String profiledClassName() { return _profiledClass.getName(); }
	
	/**
	 * Statistics printing have to be done
	 * 
	 * @return true if a statistics have to be printed
	 */
	public boolean statActive() { return _statActive; }
	
	/**
	 * Some information requested for profiled class
	 * 
	 * @return true if some information should be printed
	 */
	public boolean logActive() { return _logActive; }
	
	/** get the total number of method calls.
     * @return calls total number on profiled class
     */
    public int totalCallsNumber() {
		// Stays 0 until statistics have counted a call.
		int total = 0; 
		if (_methodsCalls != null) { // a call on a methods has been done
			Enumeration e = _methodsCalls.keys();
			while (e.hasMoreElements()) {
				String meth = (String) e.nextElement();
				int nb = ((Integer) _methodsCalls.get(meth)).intValue();
				total += nb;
			}
		}
		return (total);
	}
    
    /** get the statistics about method calls.
     * A line is printed for each method with its own number of calls.
     * @return a formated String to list all methods and theirs calls number
     */
	public String callsStatistics() {
		// Returns null when no call has been counted yet; allCallsStatistics prints "0 in
		// delegation mode" for that case.
		String txt = null;
		if (_methodsCalls != null) { // a call on a methods has been done
			int i = 0;
			String[] meths = new String[_methodsCalls.size()];
			Enumeration e = _methodsCalls.keys();
			while (e.hasMoreElements()) {
				String meth = (String) e.nextElement();
				meths[i] = meth;
				i++;
			}
			txt = "";
			// Sorted so the listing does not depend on Hashtable key order.
			meths = sort(meths);
			for (i = 0; i < meths.length; i++) {
				String meth = meths[i];
				int nb = ((Integer) _methodsCalls.get(meth)).intValue();
				// Pads names to 25 characters to align the counts.
				while (meth.length() < 25) { meth = meth + " "; }
				txt += ("\t" + meth + " :  " + (nb));
				if (nb == 0) { txt += "     Insufficient tests !!\n"; }
				else { txt += "\n"; }
			}
		}
		return (txt);
	}
	
	/** get the statistic about method calls for all classes who have flag stat ON (see switch -stat).
	 */
	public String allCallsStatistics() {
		// Walks every registered profiler, not only this one; class order follows Hashtable
		// enumeration.
		String txt = "";
		Enumeration e = _classBook.elements();
    	while (e.hasMoreElements()) {
    		MethodsProfiler tmp = (MethodsProfiler)e.nextElement();
    		boolean stat = tmp.statActive();
    		if (stat) {
    			txt = txt.concat ("Calls of '" + tmp.profiledClassName() + "' methods\n");
    			String txt2 = tmp.callsStatistics();
    			if (txt2 != null) { txt = txt.concat(txt2 + "\n"); }
    			else  { txt = txt.concat("\t0 in delegation mode\n\n"); }
    		}
    	}
		return (txt);
	}
	
	/** give the method name found at the given depth in the current stack.
     * @param deep depth in the stack of the method to name
     * @return the executing method name
     */
	public String methName(int deep) {
		// Frame 0 of the parsed trace is methName itself; the loop skips to the frame at index
		// deep and keeps the text between "\tat " and "(", e.g. "pkg.Cls.run".
		StringWriter sw = new StringWriter();
		try {
			throw new Exception("Name");
		}
		catch (Exception e) {
			e.printStackTrace(new PrintWriter(sw));
			sw.flush();
			String work = sw.getBuffer().toString();
			int pos1 = 0;
			for (int i = 0; i < deep+1; i++) {
				pos1 = work.indexOf("\tat ", pos1);
				pos1 += 4;
			}
			int pos2 = work.indexOf("(", pos1);
			String res = work.substring(pos1,pos2);
			return (res);
		}
	}
	
	/** set statistics for all sub objects of profiled class activated (to more than 0).
     * @param on On (> 1 => all subclass on) or OFF (0).
     */
	public void setStat(int on) {
		_statActive = on > 0;
		// A value above 1 also switches on every registered profiler still off, whatever its
		// class.
		if (on > 1) {
			Enumeration e = _classBook.elements();
	    	while (e.hasMoreElements()) {
	    		MethodsProfiler tmp = (MethodsProfiler)e.nextElement();
	    		if (!tmp.statActive()) {
	    			tmp.setStat(on-1); 
	    			tmp.setStat(on);
	    		}
	    	}
		}
	}
	
	/** set log for activated at the level given.
     * @param on On (> 1 => all subclass on) or OFF (0).
     */
	public void setLog(int on) {
		_logActive = on > 0;
		if (on > 1) {
			Enumeration e = _classBook.elements();
	    	while (e.hasMoreElements()) {
	    		MethodsProfiler tmp = (MethodsProfiler)e.nextElement();
	    		// Others are set to on-1, so setLog(2) turns them on at level 1 without spreading
	    		// further.
	    		if (!tmp.logActive()) { tmp.setLog(on-1); }
	    	}
		}
	}
	
	/** profiling of the running method. 
     * Messages are sent through the result (TResult).
     * Verify in protected _methodsCalls if this method is authorised.
     * @param deep method deep in the stack
     */
	public void profile(int deep) {
		  String methodName = null;
		  if (_logActive || _statActive) { 
		      // Builds and parses a full stack trace, so it is skipped when neither flag is on.
		      // With the +1, deep counts from profile: 1 names profile's direct caller.
		      methodName = methName(deep+1); 
		  }
		if (_statActive) { //i) Managing statistics
			// The counter map is built lazily on the first counted call, so it stays null until
			// statistics see a call.
			if (_methodsCalls == null) { initMethCalls(); }
			// Keeps only the simple name ("a.b.C.run" gives "run"), so overloads share one
			// counter.
			int value = methodName.lastIndexOf(".") + 1;  // to supress class name
			String name = methodName.substring(value);
			// Only names put in the map by initMethCalls are counted; any other name is reported
			// only when logging is on.
			if (_methodsCalls.containsKey(name)) {
				value = ((Integer) _methodsCalls.get(name)).intValue();
				_methodsCalls.put(name, new Integer(value + 1));
			} else if (_logActive) {
				_result.manageMessage("VM", "PROFILE ERROR: method '" + name + "' should not be profiled\n");
			}
		} 
		if (_logActive) { // ii) Managing standard logs
			_result.manageMessage("VM", "\nPROFILE: execution of '" + methodName + "()'\n");
		}
	} 
	
	
    /**
    * Book of MethodsProfiler Object who manage profiling process.
    * This static register maps class names to their MethodsProfiler.
    */
	protected static Hashtable _classBook = new Hashtable();
	
	/** Enabling or disabling flag for logs **/
	private boolean _logActive = false;
	
	/** Enabling or disabling flag for statistics **/
	private boolean _statActive = false;

	/** Handle on message result management. **/
	private TResult _result = null;

	/** Class handled by MethodsProfiler Object */
	private Class _profiledClass = null;
	
	/** RunTime calls Numbers of any profiled methods */
	private Hashtable _methodsCalls = null;
	
	/**
	 * Create a MethodsProfiler Object managing a class 
	 */
	private MethodsProfiler(Class classToProfile) { 
		_profiledClass = classToProfile;
		_result = TResult.getHandle();
		}
	    
	/**
	 * To register a MethodsProfiler Object binded to class. 
	 * @param aClass the class related to this MethodsProfiler
	 * @param profObj the MethodsProfiler to be registered
	 */
	protected static void toRegister(Class aClass, MethodsProfiler profObj) {
		String tmp = aClass.getName();
		_classBook.put(tmp,profObj);
	}  
	/**
	 * To obtain the MethodsProfiler Object binded to class if it exists. 
	 * @param aClass the class related to this MethodsProfiler
	 * @return the MethodsProfiler Object to use or null if it does not exists.
	 */
	protected static MethodsProfiler  inRegister(Class aClass) {
		MethodsProfiler ret = null;
		String tmp = aClass.getName();
		if (_classBook.containsKey(tmp)) {
			ret = (MethodsProfiler)_classBook.get(tmp);
		}
		return ret;
	} 
	
	/** Initialize the hashtable who contains number of each method calls.
     * Done only when statistics are active.
     */
	private void initMethCalls () {
		// getMethods returns public methods including inherited ones; the filter drops test
		// prefixes and every public Object method.
		Method[] methods = _profiledClass.getMethods();
		_methodsCalls = new Hashtable(methods.length);
		for (int i = 0; i < methods.length; i++) {
			String name = methods[i].getName();
			if ((!name.equals("main")) && (!name.startsWith("TS_")) && 
				(!name.startsWith("TC_")) && (!name.startsWith("OUTC_")) && 
				(!name.startsWith("__check_")) && (!name.equals("class$")) && 
				(!name.equals("equals")) && (!name.equals("getClass")) && 
				(!name.equals("hashCode")) && (!name.equals("notify")) && 
				(!name.equals("notifyAll")) && (!name.equals("toString")) && 
				(!name.equals("wait"))) { _methodsCalls.put(name,new Integer(0)); }
		}
	}
	
	/** Sort the Array of String given in parameter.
     * @param tab Array of String to sort
     * @return sorted array of string (old array remains unchanged)
     */
	public String[] sort(String[] tab) {
		// Works on a copy; an empty array gives sup = -1, so no sorting is done.
		String[] ret = tab.clone();
		quickSort (ret, 0, tab.length - 1); 
		return ret;
	} 
	
	/**
	 * Hoare-style quicksort in String.compareTo order (uppercase before lowercase); elements must
	 * not be null.
	 */
	private void quickSort(String tab[], int inf, int sup)
	{		
		int left = inf ; 
		int right = sup; 
		if (sup > inf) { 
			String pivot = tab[(inf + sup) / 2]; 
			while (left <= right) { 
				while (tab[left].compareTo(pivot) < 0) {
					left++;
				} 
				while (tab[right].compareTo(pivot) > 0) {
					right--;
				} 
				if (left <= right) { 
					String tmp = tab[left]; 
					tab[left]  = tab[right]; 
					tab[right] = tmp; 
					left++; 
					right--; 
				} 
			} 
			if (inf < right) { 
				quickSort(tab, inf, right);
			} 
			if (left < sup) { quickSort(tab, left, sup); }
		}
	}
}
