package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.widget.Toast;

/**
 * Facade di Toast.makeText in modo da rendere piu corto il codice.
 */
public abstract class ToastPopup {

    /**
     * Shows the string resource resID as a short toast.
     */
    static public void show(Context context, int resID) {
        Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
    }

}
