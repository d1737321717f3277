package org.ralravel.runtime.observer;

/**
 * Listener of test execution events that does nothing with them
 */
public class StdOutObserver implements Observer {
	
	/**
	 * Called each time the subject notifies the observer of an event
	 */
	public void handleEvent () {
		
	}
}
