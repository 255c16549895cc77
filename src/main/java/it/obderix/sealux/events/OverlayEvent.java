/*
 * Carries a panel name, a fixed flag and an alpha value, each set once and exposed through
 * getters.
 */
package it.obderix.sealux.events;

public class OverlayEvent {

	private String panelName;
	private boolean isFixed;
	private float alpha;
	
	public OverlayEvent(String panelName, boolean fixed, float alpha) {
		this.panelName = panelName;
		this.isFixed = fixed;
		this.alpha = alpha;
	}
	
	public String getPanel() {
		return panelName;
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public boolean isFixed() {
		return isFixed;
	}
}
