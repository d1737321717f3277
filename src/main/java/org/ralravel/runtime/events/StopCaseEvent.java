package org.ralravel.runtime.events;

/**
 * Evenement correspondant a la fin d'un cas de test
 */
public class StopCaseEvent extends STEvent {

}
