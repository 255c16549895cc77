/*
 * Time popup callbacks; onOK carries hour, minute and three extra ints.
 */
package it.obderix.sealux.helpers.popups.listener;

import android.view.View;

public interface TimePopupListener {
    void onCancel(View v);
    void onOK(View v, int hour, int minute, int extra1, int extra2, int extra3);
}
