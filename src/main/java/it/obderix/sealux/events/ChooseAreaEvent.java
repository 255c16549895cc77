/*
 * Carries whether to enter the area choice panel, whether to show it as a popup, and the deck it
 * concerns, all in public mutable fields.
 */
package it.obderix.sealux.events;

import it.obderix.sealux.objects.Deck;

public class ChooseAreaEvent {

	public boolean enterChooseAreaPanel;
	public boolean isPopup;
	public Deck deck;
	
	public ChooseAreaEvent(boolean enterChooseAreaPanel, Deck deck, boolean isPopup) {
		this.enterChooseAreaPanel = enterChooseAreaPanel;
		this.deck = deck;
		this.isPopup = isPopup;
	}
	
}
