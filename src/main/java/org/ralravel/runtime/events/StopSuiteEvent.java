package org.ralravel.runtime.events;

/**
 * Evenement correspondant a la fin d'une suite de test
 */
public class StopSuiteEvent extends STEvent {

}
