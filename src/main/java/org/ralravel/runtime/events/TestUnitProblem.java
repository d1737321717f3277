/*
 * Describes a test unit's failure: the status becomes the error element's tag name, the type its
 * attribute and the trace its text.
 */
package org.ralravel.runtime.events;

/**
 * Gere le statut d'une evenement Test
 */
public class TestUnitProblem {
	
	String status;
	String type;
	String trace;
	
	public TestUnitProblem(String _status, String _type, String _trace){
		status = _status;
		type = _type;
		trace = _trace;
	}
	
	public String getStatus () {
		return status;
	}
	
	public String getTrace () {
		return trace;
	}
	
	public String getType () {
		return type;
	}


}
