/*
 * Provides the runtest sample cases. Each TC_ method hands its comma-separated unit names to run,
 * which answers "_list_" with qualified names, "_help_" with the plain list, and otherwise
 * executes one unit, reporting through the class's SelfTest handle and returning Ok, CVerror,
 * ICVerror or EXerror. twice records a profiler call each time it runs.
 */
package org.ralravel.sample;

import org.ralravel.runtime.ContractViolation;
import org.ralravel.runtime.MethodsProfiler;
import org.ralravel.runtime.SelfTest;

/**
 * Class under test of the runtest tests: TS_main runs a failing unit, then a passing one; the
 * other cases are run by name.
 */
public class Sample {

	public int twice(int value) {
		MethodsProfiler.getHandle(Sample.class).profile(1);
		return 2 * value;
	}

	public void unused() {
		MethodsProfiler.getHandle(Sample.class).profile(1);
	}

	private int ratio(int a, int b) {
		return a / b;
	}

	private static SelfTest selfTest() {
		return (SelfTest) SelfTest.getHandle(Sample.class);
	}

	public String TS_main() {
		return "TC_basic";
	}

	public Sample OUTC_new_default() {
		return new Sample();
	}

	public String TC_basic(String unit) {
		return run("TC_basic", "fail, pass", unit);
	}

	public String TC_faults(String unit) {
		return run("TC_faults", "ok, throws, cv, throws2", unit);
	}

	public String TC_checks(String unit) {
		return run("TC_checks", "icv, ex", unit);
	}

	public String TC_ask(String unit) {
		return run("TC_ask", "yes, no", unit);
	}

	public String TC_log(String unit) {
		return run("TC_log", "calls", unit);
	}

	private String run(String testCase, String units, String unit) {
		// Qualifies every unit with the case name, e.g. TC_basic with "fail, pass" gives
		// "TC_basic.fail, TC_basic.pass".
		if (unit.equals("_list_")) return testCase + "." + units.replace(", ", ", " + testCase + ".");
		if (unit.equals("_help_")) return "units " + units;
		try {
			switch (unit) {
			case "pass": selfTest().testCheck("twice 2 is 4", twice(2) == 4); break;
			case "fail": selfTest().testCheck("twice 2 is 5", twice(2) == 5); break;
			case "throws": case "throws2": throw new IllegalStateException("thrown by " + unit);
			case "cv": selfTest().testCheck("cv fails", false); break;
			case "icv": selfTest().invertedContractViolationError(unit); return "ICVerror";
			case "ex":
				try {
					// Dividing by zero raises the ArithmeticException that this unit reports.
					ratio(1, 0);
				} catch (ArithmeticException e) {
					selfTest().exceptionError(unit, e);
					return "EXerror";
				}
				break;
			case "yes": case "no": selfTest().testOk("answer to " + unit); break;
			case "calls":
				// Logging is switched on before twice(1) so that this call is the one logged.
				MethodsProfiler.getHandle(Sample.class).setLog(1);
				twice(1);
				break;
			// Unknown unit names do nothing and return Ok.
			default: break;
			}
			return "Ok";
		} catch (ContractViolation e) {
			selfTest().contractViolationError(unit, e);
			return "CVerror";
		}
	}
}
