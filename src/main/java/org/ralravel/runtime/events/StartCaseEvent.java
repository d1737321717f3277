package org.ralravel.runtime.events;

/**
 * Evenement correspondant au lancement d'un cas de test
 */
public class StartCaseEvent extends STEvent {
	
	private String name;

	/**
	 * The name may carry a "TC_" prefix, which XMLTestExecDocument removes.
	 */
	public StartCaseEvent(String _name) {
       name = _name;		
	}
	
	public String getName() {
		return name;
	}

}
