/*
 * Turns the events that TResult publishes into one XML report per outer suite, dispatching on the
 * class name of the current event. A suite start creates an XMLTestExecDocument only when no suite
 * is open, so nested suites share the outer report. The stop that brings the count back to zero
 * writes it through Writer. Case starts add testcase nodes and unit events add testunit nodes, so
 * a suite start must come before them.
 */
package org.ralravel.runtime.observer;

import javax.xml.parsers.ParserConfigurationException;

import org.ralravel.runtime.document.XMLTestExecDocument;
import org.ralravel.runtime.events.STEvent;
import org.ralravel.runtime.events.StartCaseEvent;
import org.ralravel.runtime.events.StartSuiteEvent;
import org.ralravel.runtime.events.TestUnitEvent;
import org.ralravel.runtime.xml.Writer;

/**
 * Listener interacting with the XML engine in order to write test execution
 * events immediately 
 */
public class XMLObserver implements Observer {
	
	private XMLTestExecDocument testSuiteDoc = null;
	private int  numberOfSuiteOpen;
	private int  numberOfCaseOpen;

    private TResult theResult = TResult.getHandle();
	
    /**
     * Constructor
     */
	public XMLObserver() {
		numberOfSuiteOpen = 0;
		numberOfCaseOpen  = 0;
	}
	
	/**
	 * Records the current event of the result into the XML test report
	 */
	public void handleEvent() {
		
		StartSuiteEvent event;
		STEvent e = theResult.getSTEvent();
        // Matching is by class-name suffix and handles five event kinds. Events of any other class
        // fall through with no effect.
        String  eventname = e.getClass().getName();

        if (eventname.endsWith(".StartSuiteEvent")) {
        	event=(StartSuiteEvent)e;
        	if (numberOfSuiteOpen==0) {
   				try {
					testSuiteDoc = new XMLTestExecDocument(event.getSuitename(),event.getClassname(),event.getPackagename());
				} catch (ParserConfigurationException ex) {
					ex.printStackTrace();
				}
        	}
        	numberOfSuiteOpen++;
        }
        if (eventname.endsWith(".StopSuiteEvent")) {
        	numberOfSuiteOpen--;
        	// For start A, start B, stop, stop, the count goes 1, 2, 1, 0. Only the last stop
        	// writes A's document, which also holds B's cases.
        	if (numberOfSuiteOpen==0) {
        		Writer.getHandle().writeXML(testSuiteDoc.getDocument(), testSuiteDoc.getReportPath());
        	}
        }
        if (eventname.endsWith(".StopCaseEvent")) { 
        	numberOfCaseOpen--;
        }
        if (eventname.endsWith(".StartCaseEvent")) {
        	StartCaseEvent caseEvent=(StartCaseEvent)e;
        	// A TC_ prefix on the name is stripped, and a name already present reuses its existing
        	// testcase node.
        	testSuiteDoc.addTestCaseNode(caseEvent.getName());
        	numberOfCaseOpen++;
        }
        if (eventname.endsWith(".TestUnitEvent")) { 
        	TestUnitEvent unitEvent=(TestUnitEvent)e;
        	testSuiteDoc.addTestUnitNode(unitEvent.getName(),unitEvent.getTime(),unitEvent.getType(),unitEvent.getProblem());
		}
	}
}
