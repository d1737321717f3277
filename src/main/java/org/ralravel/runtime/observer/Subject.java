/*
 * Keeps a list of observers with no duplicates, as judged by equals. On each notification it calls
 * handleEvent on every observer in the order they were added.
 */
package org.ralravel.runtime.observer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Classe abstraite fournissant un support aux traitement de la notification
 */
public abstract class Subject {
	
	private ArrayList observerList = new ArrayList();
	
	public void addObserver (Observer obsrNewObserver) {
		if (!observerList.contains(obsrNewObserver)) {
			observerList.add(obsrNewObserver);
		}
	}    	
	
	public void removeObserver (Observer obsrToRemove) {
		if (observerList.contains(obsrToRemove)) {
			observerList.remove(obsrToRemove);
		}
	}
	
	/**
	 * handleEvent takes no argument, so observers read the event back from the subject. An
	 * observer added or removed from inside handleEvent makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public void notifyObservers () {
		Iterator elements = observerList.iterator();
		while (elements.hasNext()) {
			Observer currentObserver = (Observer) elements.next();
				currentObserver.handleEvent();
		}
	}
}
