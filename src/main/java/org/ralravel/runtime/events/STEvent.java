package org.ralravel.runtime.events;

/**
 * Class de base pour la description d'un evenement
 */
public abstract class STEvent {

}
