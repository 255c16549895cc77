/*
 * Holds two public flags: whether deck choosing is entered and whether it shows as a popup.
 */
package it.obderix.sealux.events;

public class DeckChoosingEvent {

	public boolean enterChoosingDeck;
	public boolean isPopup;
	
	public DeckChoosingEvent(boolean enterChoosingDeck, boolean isPopup) {
		this.enterChoosingDeck = enterChoosingDeck;
		this.isPopup = isPopup;
	}
}
