/*
 * A ScrollView whose touch interception can be switched off with setDisablePan, optionally logging
 * each touch result. When panning is disabled, onInterceptTouchEvent returns false without
 * consulting ScrollView, so drags reach the children instead of being taken over for scrolling.
 * Touches that reach onTouchEvent are still handled by ScrollView as usual.
 */
package it.obderix.sealux.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import it.obderix.sealux.ArcaApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerticalScrollView extends ScrollView {

    private boolean disablePan;

    /**
     * Debug output from DEBUG appears only when ArcaApp.ENABLE_LOGS_LAYOUT is set, while both
     * ERROR helpers always log.
     */
    private static Logger Log = LoggerFactory.getLogger(VerticalScrollView.class.getSimpleName());

    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(message);
        }
    }

    private static void ERROR(String message, Throwable exception) {
        Log.error(message, exception);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet set) {
        super(context, set);
    }

    public VerticalScrollView(Context context, AttributeSet set, int def) {
        super(context, set, def);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public VerticalScrollView(Context context, AttributeSet set, int def, int dif) {
        super(context, set, def, dif);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        // Skipping super while disabled also skips ScrollView's own gesture tracking for that
        // event.
        if(!disablePan)
            returnValue = super.onInterceptTouchEvent(ev);

        if(ArcaApp.ENABLE_LOGS_LAYOUT) {
            DEBUG(this.getContentDescription() + " onInterceptTouchEvent: " + returnValue);
        }

        return returnValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Scrolling from direct touches is left to ScrollView whether or not panning is disabled.
        boolean returnValue = super.onTouchEvent(ev);
        if(ArcaApp.ENABLE_LOGS_LAYOUT) {
            DEBUG(this.getContentDescription() + " onTouchEvent:" + returnValue);
        }

        return returnValue;
    }

    /**
     * The flag is read on every intercepted event, so a change applies from the next event onward.
     */
    public void setDisablePan(boolean disablePan) {
        this.disablePan = disablePan;
    }
}
