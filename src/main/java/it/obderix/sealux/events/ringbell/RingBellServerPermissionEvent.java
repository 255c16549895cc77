package it.obderix.sealux.events.ringbell;

/**
 * Holds two public flags, show and isPopup, that the constructor sets.
 */
public class RingBellServerPermissionEvent {
    public boolean show;
    public boolean isPopup;

    public RingBellServerPermissionEvent(boolean _show, boolean _isPopup) {
        show = _show;
        isPopup = _isPopup;
    }
}
