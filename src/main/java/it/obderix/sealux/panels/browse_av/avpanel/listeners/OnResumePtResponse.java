/*
 * Callback that receives one string value through onResumePtReceived.
 */
package it.obderix.sealux.panels.browse_av.avpanel.listeners;

public interface OnResumePtResponse {
    void onResumePtReceived(String pt);
}
