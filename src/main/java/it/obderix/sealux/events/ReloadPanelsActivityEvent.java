/*
 * Carries a panel name, set once in the constructor and read through getPanelName.
 */
package it.obderix.sealux.events;

public class ReloadPanelsActivityEvent {

	private String panelName;
	
	public ReloadPanelsActivityEvent(String panelName) {
		this.panelName = panelName;
	}

	public String getPanelName() {
		return panelName;
	}
	
	
}
