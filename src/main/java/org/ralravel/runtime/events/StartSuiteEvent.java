/*
 * Holds the suite, class and package names and a date of a starting suite, set only by the
 * constructor. XMLObserver uses the three names to create the suite's XML report.
 */
package org.ralravel.runtime.events;

import java.util.Date;

/**
 * Evenement correspondant au lancement d'une suite de test
 */
public class StartSuiteEvent extends STEvent {
	
	private String classname;
	private String packagename;
	private String suitename;
	private Date date;
	
	public StartSuiteEvent(String _suitename, String _classname, String _packagename, Date _date) {
       suitename = _suitename;		
       classname = _classname;
       packagename = _packagename;
       date = _date;
	}
	
	public String getSuitename() {
		return suitename;
	}
	
	public String getClassname() {
		return classname;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getPackagename() {
		return packagename;
	}
}
