/*
 * Account keeps an int balance that deposit raises and withdraw lowers, each rejecting bad amounts
 * with an exception before the balance changes, and each public operation first counts the call
 * with the class's MethodsProfiler. Its self-tests follow the runner's naming: TS_main lists the
 * cases of the suite, OUTC_new_default supplies a fresh account of 100, and each TC_ method either
 * answers a "_list_" or "_help_" query or runs one named unit. A unit returns "Ok", "ICVerror",
 * "CVerror" or "EXerror", after reporting any failure through SelfTest.
 */
package bank;

import org.ralravel.runtime.ContractViolation;
import org.ralravel.runtime.MethodsProfiler;
import org.ralravel.runtime.SelfTest;

/**
 * A bank account that carries its own self-tests: see README.md to run them with bin/runtest.
 */
public class Account {

	private int balance;

	/**
	 * Needed by RunTest, which creates the instance under test through the public no-argument
	 * constructor.
	 */
	public Account() {
	}

	public Account(int initialBalance) {
		balance = initialBalance;
	}

	public int getBalance() {
		MethodsProfiler.getHandle(Account.class).profile(1);
		return balance;
	}

	public void deposit(int amount) {
		MethodsProfiler.getHandle(Account.class).profile(1);
		// Zero is rejected too, so deposit(0) throws like deposit(-10).
		if (amount <= 0) {
			throw new IllegalArgumentException("deposit of " + amount);
		}
		balance += amount;
	}

	public void withdraw(int amount) {
		MethodsProfiler.getHandle(Account.class).profile(1);
		// Withdrawing exactly the balance is allowed: 100 minus 100 leaves 0, while 101 throws and
		// leaves 100.
		if (amount > balance) {
			throw new IllegalStateException("balance " + balance + " is less than " + amount);
		}
		balance -= amount;
	}

	/* Self-tests: suites (TS_), cases (TC_) and the object each unit runs against (OUTC_) */

	private static SelfTest selfTest() {
		return (SelfTest) SelfTest.getHandle(Account.class);
	}

	public String TS_main() {
		return "TC_deposit,TC_withdraw";
	}

	public Account OUTC_new_default() {
		// Units assume this starting balance: add expects 100 + 50 = 150, some expects 100 − 30 =
		// 70.
		return new Account(100);
	}

	public String TC_deposit(String unit) {
		if (unit.equals("_list_")) return "TC_deposit.add, TC_deposit.negative";
		if (unit.equals("_help_")) return "deposit money on an account of 100";
		// ContractViolation is caught before the general Exception so that it is reported as a
		// contract violation.
		try {
			if (unit.equals("add")) {
				deposit(50);
				selfTest().testCheck("balance is 150", getBalance() == 150);
			} else if (unit.equals("negative")) {
				try {
					deposit(-10);
				} catch (IllegalArgumentException e) {
					return "Ok";
				}
				// Reached only when deposit(-10) returned normally, meaning the expected rejection
				// did not happen.
				selfTest().invertedContractViolationError(unit);
				return "ICVerror";
			}
			return "Ok";
		} catch (ContractViolation e) {
			selfTest().contractViolationError(unit, e);
			return "CVerror";
		} catch (Exception e) {
			selfTest().exceptionError(unit, e);
			return "EXerror";
		}
	}

	public String TC_withdraw(String unit) {
		if (unit.equals("_list_")) return "TC_withdraw.some, TC_withdraw.too_much";
		if (unit.equals("_help_")) return "withdraw money from an account of 100";
		try {
			if (unit.equals("some")) {
				withdraw(30);
				selfTest().testCheck("balance is 70", getBalance() == 70);
			} else if (unit.equals("too_much")) {
				try {
					withdraw(500);
				} catch (IllegalStateException e) {
					// The rejected withdraw(500) threw before subtracting, so the balance must
					// still be 100.
					selfTest().testCheck("balance is still 100", getBalance() == 100);
					return "Ok";
				}
				selfTest().invertedContractViolationError(unit);
				return "ICVerror";
			}
			return "Ok";
		} catch (ContractViolation e) {
			selfTest().contractViolationError(unit, e);
			return "CVerror";
		} catch (Exception e) {
			selfTest().exceptionError(unit, e);
			return "EXerror";
		}
	}
}
