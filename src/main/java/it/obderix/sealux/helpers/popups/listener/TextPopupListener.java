package it.obderix.sealux.helpers.popups.listener;

import android.view.View;

/**
 * Callbacks fired by TextPopup buttons. TextPopup passes the popup root as v and always -1 as ID.
 */
public interface TextPopupListener {

    /**
     * Method onCancel
     * Chiamato quando alla chiusura del popup e viene premuto il bottone<br>
     * Cancel
     * {@link android.view.View.OnClickListener#onClick(android.view.View)}
     */
    void onCancel(View v);

    /**
     * Method onOK
     * Chiamato quando alla chiusura del popup viene premuto il bottone<br>
     * OK
     * {@link android.view.View.OnClickListener#onClick(android.view.View)}
     */
    void onOK(View v, String text, int ID);


}
