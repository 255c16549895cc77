/*
 * Shows a centered message popup over a parent view and returns its PopupWindow so the caller can
 * dismiss it. The optional callback is routed through one shared flag from OK, Cancel and window
 * dismissal.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import it.obderix.sealux.helpers.popups.MessagePopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;

public class DialogUtils {

    public static PopupWindow showAlertDialog(View parent, Context ctx, String title, String message, String okError,
                                   final Runnable runOnDismiss) {
        // A one-element array lets the anonymous listeners share and set one flag, since captured
        // locals must be final.
        final boolean[] dismissed = new boolean[1];
        MessagePopup wp = MessagePopup.newInstance(title, message, okError, new TextPopupListener() {
            @Override
            public void onOK(View v, String text, int tag) {
                runOnce(dismissed, runOnDismiss);
            }

            @Override
            public void onCancel(View v) {
                runOnce(dismissed, runOnDismiss);
            }
        });

        View v = wp.createView(ctx);
        final PopupWindow mPopupWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touch, focus and a non-null transparent background together let the window close
        // when it is touched outside or when back is pressed.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // runOnDismiss is called from OK, Cancel and this listener, but runs at most once
        // per popup.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                runOnce(dismissed, runOnDismiss);
                mPopupWindow.dismiss();
            }
        });

        return mPopupWindow;
    }

    private static void runOnce(boolean[] done, Runnable r) {
        // A null callback is ignored. The flag is set before the callback runs, so a dismissal
        // triggered from inside the callback does not run it again.
        if (r == null || done[0]) return;
        done[0] = true;
        r.run();
    }
}
