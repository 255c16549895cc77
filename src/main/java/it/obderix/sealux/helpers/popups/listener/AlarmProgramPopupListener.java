/*
 * Single no-argument callback named onDismiss, with no view passed.
 */
package it.obderix.sealux.helpers.popups.listener;

public interface AlarmProgramPopupListener {
    void onDismiss();
}
