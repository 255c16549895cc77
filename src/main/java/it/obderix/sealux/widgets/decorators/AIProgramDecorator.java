/*
 * Extends the alarm-program icon widget so that a tap opens a popup for the first configured
 * program. The click listener creates an AIProgramPopup and wraps its view in a PopupWindow
 * centred over the widget. It keeps the window in mPopupWindow so that both the popup's own
 * dismiss callback and onDestroy can close it. State icons are still handled by AIBaseDecorator.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramID;
import it.obderix.sealux.helpers.popups.AIProgramPopup;
import it.obderix.sealux.helpers.popups.listener.AlarmProgramPopupListener;
import it.obderix.sealux.objects.Widget;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIProgramDecorator  extends AIBaseDecorator {
    private static Logger Log = LoggerFactory.getLogger(AIProgramDecorator.class.getSimpleName());
    /**
     * The most recently shown popup window. It is replaced on each tap and cleared only in
     * onDestroy.
     */
    private PopupWindow mPopupWindow;


    private static void DEBUG(String text) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(text);
        }
    }

    private static void ERROR(String text) {
        Log.error(text);
    }

    private static void ERROR(String text, Throwable ex) {
        Log.error(text, ex);
    }

    public AIProgramDecorator(View view, Widget widget) {
        super(view, widget);
    }

    @Override
    protected void prepareWidgetAction() {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AlarmProgramID> programs = getPrograms();
                // With no programs configured a tap does nothing; with several, only the first
                // program is shown.
                if (programs.size() > 0) {
                    final AIProgramPopup dialog = AIProgramPopup.newInstance(programs.get(0), new AlarmProgramPopupListener() {
                        @Override
                        public void onDismiss() {
                            // Lets the popup close the window that hosts it, using the reference
                            // stored once the window is built below.
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });

                    // The width is 400dp converted to pixels, and the height wraps the popup's
                    // content.
                    mPopupWindow = new PopupWindow(
                            dialog.createView(mView.getContext()), Utils.dpToPx(400), ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Outside-touchable and focusable, so a tap outside closes the popup and its
                    // fields can take keyboard input. The transparent background leaves only the
                    // popup's own view visible.
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);

                    // However the window closes, the popup is asked to hide its keyboard.
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            dialog.hideKeyboard();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any popup still open when the widget is destroyed, then drops the reference.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public View decorate() {
        View result = super.decorate();
        return result;
    }

}
