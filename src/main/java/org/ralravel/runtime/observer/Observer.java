package org.ralravel.runtime.observer;

/**
 * Interface de base pour la classe d'interface de traitement d'un evenement
 */
public interface Observer {
	/**
	 * Takes no argument. Observers pull the current event from TResult.getSTEvent().
	 */
	public void handleEvent();
}
