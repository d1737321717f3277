/*
 * Carries one test unit result: its name, duration, type and problem. XMLObserver passes them
 * unchanged to XMLTestExecDocument.addTestUnitNode, which adds an error child only when the
 * problem is not null.
 */
package org.ralravel.runtime.events;

/**
 * Evenement correspondant a un resultat de test
 */
public class TestUnitEvent extends STEvent {

	private String name;
	private double time;
	private String type;
	private TestUnitProblem problem;
	
	public TestUnitEvent(String _name, double _time, String _type, TestUnitProblem _problem) {
       name = _name;
       time = _time;
       type = _type;
       problem = _problem;
	}
	
	public String getName() {
		return name;
	}
	
	public double getTime() {
		return time;
	}
	
	public String getType() {
		return type;
	}
	
	public TestUnitProblem getProblem() {
		return problem;
	}
}
