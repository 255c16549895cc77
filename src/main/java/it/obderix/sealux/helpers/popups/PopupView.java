/*
 * Contract for popups that build their own content view from a Context.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.View;

public interface PopupView {
    View createView(Context context);
}
