/*
 * Carries a show-or-hide flag and a zone id held as a long, both set only in the constructor.
 */
package it.obderix.sealux.events;

public class HideShowRemoteDialog {
    private boolean showDialog;
    private long zoneId;

    public long getZoneId() {
        return zoneId;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public HideShowRemoteDialog(boolean showDialog, long zoneId) {
        this.showDialog = showDialog;
        this.zoneId = zoneId;
    }
}
