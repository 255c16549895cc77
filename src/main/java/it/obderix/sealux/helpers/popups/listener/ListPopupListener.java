package it.obderix.sealux.helpers.popups.listener;

import android.view.View;

/**
 * Only OK is reported; there is no cancel callback.
 */
public interface ListPopupListener {


    /**
     * Method onOK
     * Chiamato alla chiusura del popup<br>
     * {@link android.view.View.OnClickListener#onClick(android.view.View)}
     */
    void onOK(View v);
}
