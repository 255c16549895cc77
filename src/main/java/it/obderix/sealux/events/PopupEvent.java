/*
 * Carries one panel name, read back through getPanel.
 */
package it.obderix.sealux.events;

public class PopupEvent {

	private String panelName;
	
	public PopupEvent(String panelName) {
		this.panelName = panelName;
	}

	public String getPanel() {
		return panelName;
	}
}
