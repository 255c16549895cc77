/*
 * Carries one panel name, set in the constructor and returned by getPanel.
 */
package it.obderix.sealux.events;

public class PanelTransactionEvent {

	private String panelName;
	
	public PanelTransactionEvent(String panelName) {
		this.panelName = panelName;
	}
	
	public String getPanel() {
		return panelName;
	}
	
}
