package org.ralravel.sample;

import org.ralravel.runtime.SelfTest;

/**
 * Second class under test of one package: its unit fails when the system property other.fail
 * is true.
 */
public class Other {

	public String TS_main() {
		return "TC_one";
	}

	public Other OUTC_new_default() {
		return new Other();
	}

	public String TC_one(String unit) {
		if (unit.equals("_list_")) return "TC_one.maybe";
		if (unit.equals("_help_")) return "fails on other.fail";
		try {
			((SelfTest) SelfTest.getHandle(Other.class)).testCheck("other.fail", !Boolean.getBoolean("other.fail"));
			return "Ok";
		} catch (RuntimeException e) {
			((SelfTest) SelfTest.getHandle(Other.class)).contractViolationError(unit, e);
			return "CVerror";
		}
	}
}
