package org.ralravel.runtime;

import java.util.Hashtable;

/**
 * Base of the self-test object: it holds the class under test and keeps
 * a register of the self-test objects by class name.
 */
public class STstub {

	/** Class under test */
	protected Class _theTestedClass;

	/**
	 * Book of STstub objects.
	 * This static register maps class names to their STstub.
	 */
	protected static Hashtable _stBook = new Hashtable();

	/**
	 * Create a STstub object for a class under test
	 * @param aClass the class under test
	 */
	public STstub(Class aClass) {
		_theTestedClass = aClass;
	}

	/**
	 * To register a STstub object binded to class.
	 * @param aClass the class related to this STstub
	 * @param stObj the STstub to be registered
	 */
	protected static void toRegister(Class aClass, STstub stObj) {
		_stBook.put(aClass.getName(), stObj);
	}
}
