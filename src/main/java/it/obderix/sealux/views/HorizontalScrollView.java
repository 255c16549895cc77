/*
 * A horizontal scroll view in which setDisablePan can switch off taking touches away from its
 * children; all other behaviour comes from the platform class, and intercept and touch results are
 * logged when layout logging is on.
 */
package it.obderix.sealux.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.obderix.sealux.ArcaApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	private static Logger Log = LoggerFactory.getLogger(HorizontalScrollView.class.getSimpleName());
	
	private boolean disablePan = false;

	private static void DEBUG(String m) {
		if(ArcaApp.ENABLE_LOGS_LAYOUT) {
			Log.debug(m);
		}
	}

	private static void ERROR(String m) {
		Log.error(m);
	}

	private static void ERROR(String m, Throwable e) {
		Log.error(m, e);
	}

	public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// With pan disabled this view never intercepts, so a drag that starts on a child stays
    	// with the child and this view does not begin scrolling from it; touches that reach this
    	// view directly still go to the superclass onTouchEvent.
    	boolean interceptTouchEvent = disablePan?false:super.onInterceptTouchEvent(ev); 
    	if (ArcaApp.ENABLE_LOGS_LAYOUT) {
    		DEBUG(getContentDescription()+ " onInterceptTouchEvent: " + interceptTouchEvent);
    	}
        return interceptTouchEvent;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = super.onTouchEvent(ev);
    	if (ArcaApp.ENABLE_LOGS_LAYOUT) {
    		DEBUG(getContentDescription()+ " onTouchEvent:" + touchEvent);
    	}
    	return touchEvent;
    }

    /**
     * The flag is read on every intercept call, so a change applies from the next touch event that
     * passes through this view.
     */
    public void setDisablePan(boolean pDisablePan) {
		this.disablePan = pDisablePan;
	}
}
