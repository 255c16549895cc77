/*
 * A FrameLayout that caps its own height. onMeasure takes the size from the parent's height spec
 * and passes on an AT_MOST spec limited to 80% of that size, or to five sixths of the display
 * height when the parent's size is larger. Static helpers log through an SLF4J logger.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import it.obderix.sealux.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupLayout extends FrameLayout
{
    private static Logger Log = LoggerFactory.getLogger(PopupLayout.class.getSimpleName());
    private final String TAG = "PopupLayout";

    private static void DEBUG(String msg)
    {
        Log.debug(msg);
    }

    private static void ERROR(String msg)
    {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable tr)
    {
        Log.error(msg, tr);
    }


    public PopupLayout(Context context)
    {
        super(context);
    }

    public PopupLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PopupLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewHeight;
        int newHeightMeasureSpec;
        try
        {
            int displayHeight = (int) Utils.getDisplaySizePx(getContext()).height;
            // For example, a 1200 px display gives a maxHeight of 1000; a parent size of 900 then
            // yields 720, and a parent size of 1100 yields 1000.
            int maxHeight = (int) (displayHeight * 5.0f / 6.0f);
            int h = View.MeasureSpec.getSize(heightMeasureSpec);
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            if(h <= maxHeight)
                viewHeight = (int)(h * 0.8f);
            else
                viewHeight = maxHeight;

            // AT_MOST lets the content measure smaller than viewHeight but never larger.
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec( viewHeight, View.MeasureSpec.AT_MOST);
        } catch (Exception e)
        {
            // On any exception, measuring falls back to the parent's original specs.
            ERROR("onMesure, Error forcing height", e);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
