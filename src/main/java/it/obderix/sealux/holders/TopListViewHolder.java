/*
 * Shows one widget per row, sized by the aspect ratio of its rectangle. bindWidget moves the
 * widget's view into the row's ConstraintLayout, pins it to the top, bottom and left, and derives
 * its width from its height. Layout logging goes through DEBUG, which logs only when
 * ArcaApp.ENABLE_LOGS_LAYOUT is set.
 */
package it.obderix.sealux.holders;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.generic.WidgetRect;
import it.obderix.sealux.widgets.ArcaWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopListViewHolder extends RecyclerView.ViewHolder {

    private static Logger Log = LoggerFactory.getLogger(TopListViewHolder.class.getSimpleName());

    /**
     * Debug output depends on the layout flag, while both ERROR overloads always log.
     */
    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(message);
        }
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message , Throwable exception) {
        Log.error(message, exception);
    }

    private ConstraintLayout container;

    public TopListViewHolder(View v) {
        super(v);
        container = (ConstraintLayout) v;
    }

    public void bindWidget(ArcaWidget arcaWidget) {
        // Checking the flag here as well avoids building the message string when logging is off.
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            DEBUG("Start bindWidget(" + arcaWidget + ")");
        }
        // detach the widget view from any previous parent
        View arcaWidgetView = arcaWidget.getView();
        // A view can have only one parent, so it is removed from wherever an earlier bind placed
        // it before being added here.
        if (arcaWidgetView.getParent() != null) {
            ((ViewGroup)arcaWidgetView.getParent()).removeView(arcaWidgetView);
        }

        arcaWidget.update();
        WidgetRect rect = arcaWidget.getWidgetObject().getRect();
        double rectWidth = rect.rectWidth;
        double rectHeight = rect.rectHeight;
        // Clearing the container first leaves the widget as its only child.
        container.removeAllViews();
        // A size of 0 by 0 means match-constraint in both directions, so the constraint set below
        // decides the actual size.
        container.addView(arcaWidget.getView(), new ConstraintLayout.LayoutParams(0, 0));
        ConstraintSet set = new ConstraintSet();
        set.clone(container);
        set.connect(arcaWidgetView.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.connect(arcaWidgetView.getId(), ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(arcaWidgetView.getId(), ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT, 0);
        set.constrainHeight(container.getId(),0);
        set.constrainWidth(container.getId(), 0);
        // The ratio is width:height, with width computed from height. For example, a rect 4.0 wide
        // and 2.0 high gives "w,4.0:2.0", so a view 100 px high becomes 200 px wide.
        set.setDimensionRatio(arcaWidgetView.getId(), "w,"+rectWidth+":"+rectHeight);
        set.applyTo(container);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            DEBUG("End bindWidget(" + arcaWidget + ")");
        }
    }

}
