/*
 * Builds a time-range picker view for a time series: the title, five duration buttons, four step
 * buttons and a reset button all send clicks to this object. Each click changes the shared
 * GrafanaTimeserie, redraws the start/end labels and the duration highlight through update, then
 * tells the listener. Both the series and the listener are held weakly, so the popup does nothing
 * once either has been collected. createView must run before update or any click, because it fills
 * the view fields they use.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.popups.listener.GrafanaListener;
import it.obderix.sealux.helpers.popups.objects.GrafanaTimeserie;
import it.obderix.sealux.utils.TimeUtils;

import java.lang.ref.WeakReference;

public class GrafanaPopup implements View.OnClickListener{

    /**
     * Holds the inflated layout; update looks the duration buttons up in it again on every call,
     * so it is set only after createView.
     */
    private View mRoot                                  = null;
    private String mTitle                               = null;
    /**
     * Weak references: the popup does not keep the series or listener alive, so callers must hold
     * their own references or clicks and updates silently stop.
     */
    private WeakReference<GrafanaTimeserie> mTimeserie  = null;
    private WeakReference<GrafanaListener> mListener    = null;
    private TextView mStartTimeView;
    private TextView mEndTimeView;

    /**
     * Same as the no-arg constructor followed by the three setters; the title is only read by
     * createView, so changing it later does not touch an existing view.
     */
    public static GrafanaPopup newInstance(String title, GrafanaTimeserie timeserie, GrafanaListener listener) {
        GrafanaPopup popup= new GrafanaPopup();
        popup.setTitle(title);
        popup.setTimeserie(timeserie);
        popup.setListener(listener);
        return popup;
    }

    public GrafanaPopup(){}

    /**
     * Inflates the layout without a parent, routes all ten buttons to this object's onClick,
     * caches the two time labels and calls update once so the view opens showing the current range
     * and duration.
     */
    public View createView(Context context) {
        mRoot = LayoutInflater.from(context).inflate(R.layout.popup_grafana,null);
        ((TextView) mRoot.findViewById(R.id.grafana_widget_title)).setText(mTitle);
        mRoot.findViewById(R.id.grafana_widget_buttons_1m).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_1d).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_1w).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_6m).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_1y).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_next).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_next_next).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_prev).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_prev_prev).setOnClickListener(this);
        mRoot.findViewById(R.id.grafana_widget_buttons_reset).setOnClickListener(this);
        mStartTimeView = (TextView) mRoot.findViewById(R.id.grafana_widget_buttons_time_start);
        mEndTimeView = (TextView) mRoot.findViewById(R.id.grafana_widget_buttons_time_end);
        update();
        return mRoot;
    }

    /**
     * Replaces the reference; later updates and clicks use the new series, but the view is not
     * redrawn until update is called.
     */
    public void setTimeserie(GrafanaTimeserie timeserie){
        mTimeserie = new WeakReference<GrafanaTimeserie>(timeserie);
    }
    public void setListener(GrafanaListener listener){
        mListener = new WeakReference<GrafanaListener>(listener);
    }
    public void setTitle(String title){
        mTitle = title;
    }

    @Override
    public void onClick(View view) {
        // If either weak target is gone the click is ignored entirely: no state change, no redraw,
        // no callback.
        GrafanaTimeserie timeserie=mTimeserie.get();
        if (timeserie==null) return;
        GrafanaListener listener=mListener.get();
        if (listener==null) return;

        // Step and reset buttons ask the series to recompute its interval; the duration buttons
        // change the span length. An id not listed here changes nothing but still redraws and
        // notifies below.
        switch(view.getId()){
            case R.id.grafana_widget_buttons_reset:{
                timeserie.calcInterval(GrafanaTimeserie.ActionType.ACTION_RESET);
            }break;
            case R.id.grafana_widget_buttons_next_next:{
                timeserie.calcInterval(GrafanaTimeserie.ActionType.ACTION_NEXTNEXT);
            }break;
            case R.id.grafana_widget_buttons_next:{
                timeserie.calcInterval(GrafanaTimeserie.ActionType.ACTION_NEXT);
            }break;
            case R.id.grafana_widget_buttons_prev:{
                timeserie.calcInterval(GrafanaTimeserie.ActionType.ACTION_PREV);
            }break;
            case R.id.grafana_widget_buttons_prev_prev:{
                timeserie.calcInterval(GrafanaTimeserie.ActionType.ACTION_PREVPREV);
            }break;

            case R.id.grafana_widget_buttons_1m:{
                timeserie.setDurationType(GrafanaTimeserie.DurationType.TIME_1M);
            }break;
            case R.id.grafana_widget_buttons_1d:{
                timeserie.setDurationType(GrafanaTimeserie.DurationType.TIME_1D);
            }break;
            case R.id.grafana_widget_buttons_1w:{
                timeserie.setDurationType(GrafanaTimeserie.DurationType.TIME_1W);
            }break;
            case R.id.grafana_widget_buttons_6m:{
                timeserie.setDurationType(GrafanaTimeserie.DurationType.TIME_6M);
            }break;
            case R.id.grafana_widget_buttons_1y:{
                timeserie.setDurationType(GrafanaTimeserie.DurationType.TIME_1Y);
            }break;

        }
        // Redrawing before notifying means the labels already show the new range when the listener
        // reacts.
        update();
        listener.onChangedTimeserie();
    }

    /**
     * Start and end times are passed through TimeUtils.second2Date, then the duration button
     * matching the series is marked selected. Returns early, keeping the old labels, when the
     * series has been collected.
     */
    public void update(){
        GrafanaTimeserie timeserie=mTimeserie.get();
        if (timeserie==null) return;

        String start=TimeUtils.second2Date(timeserie.getStartTime());
        mStartTimeView.setText(start);
        String end=TimeUtils.second2Date(timeserie.getEndTime());
        mEndTimeView.setText(end);
        // Clearing all five first keeps the selection exclusive; a duration type not matched below
        // leaves none selected.
        mRoot.findViewById(R.id.grafana_widget_buttons_1m).setSelected(false);
        mRoot.findViewById(R.id.grafana_widget_buttons_1d).setSelected(false);
        mRoot.findViewById(R.id.grafana_widget_buttons_1w).setSelected(false);
        mRoot.findViewById(R.id.grafana_widget_buttons_6m).setSelected(false);
        mRoot.findViewById(R.id.grafana_widget_buttons_1y).setSelected(false);
        switch(timeserie.getDurationType()){
            case TIME_1M:{
                mRoot.findViewById(R.id.grafana_widget_buttons_1m).setSelected(true);
            }break;
            case TIME_1D:{
                mRoot.findViewById(R.id.grafana_widget_buttons_1d).setSelected(true);
            }break;
            case TIME_1W:{
                mRoot.findViewById(R.id.grafana_widget_buttons_1w).setSelected(true);
            }break;
            case TIME_6M:{
                mRoot.findViewById(R.id.grafana_widget_buttons_6m).setSelected(true);
            }break;
            case TIME_1Y:{
                mRoot.findViewById(R.id.grafana_widget_buttons_1y).setSelected(true);
            }break;
        }

    }
}
