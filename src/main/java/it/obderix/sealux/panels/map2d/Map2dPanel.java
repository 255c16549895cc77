/*
 * Shows a two-dimensional map panel: a fragment that places widgets at millimetre positions taken
 * from their records, scales them to the space the panel is given, and keeps them current from
 * event bus messages. inflateLayout builds two widget lists: the panel's own widgets plus those of
 * the master pages named in its settings, and an overlay panel's widgets. prepareView adds their
 * views to the scrolling content or to a fixed layer, and onSizeChanged gets scale coefficients
 * from calculateDimensionsAndScale and places each view with margins. mWidgets, mOverlayWidgets
 * and mPopupWidget are shared by the layout code and the event handlers, which lock the lists
 * while walking them. Stream, graph and push-button decorators are started when the panel starts
 * or is rebuilt while resumed, and stopped on stop, before a rebuild and when their popup closes.
 */
package it.obderix.sealux.panels.map2d;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.Utils;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.activities.PanelsActivity;
import it.obderix.sealux.events.AllCheckEvent;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.AvMuteUpdate;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.AvSourceUpdate;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.events.AvVolUpdate;
import it.obderix.sealux.events.NotificationObjectsUpdate;
import it.obderix.sealux.events.PanelErrorEvent;
import it.obderix.sealux.events.PopupWidgetEvent;
import it.obderix.sealux.events.alarmsystem.AlarmSystemUpdate;
import it.obderix.sealux.events.refresher.WidgetsRefreshEvent;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramID;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioObserver;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioSubject;
import it.obderix.sealux.helpers.scripts.ActionPerformer;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.generic.WidgetRect;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.SwipeGestureListener;
import it.obderix.sealux.views.GestureRecognizerView;
import it.obderix.sealux.views.HorizontalScrollView;
import it.obderix.sealux.views.VerticalScrollView;
import it.obderix.sealux.widgets.AIAlarmStateWidget;
import it.obderix.sealux.widgets.AIProgramWidget;
import it.obderix.sealux.widgets.ArcaWidget;
import it.obderix.sealux.widgets.CCTVCamera2Widget;
import it.obderix.sealux.widgets.CCTVCameraWidget;
import it.obderix.sealux.widgets.DefaultButtonWidget;
import it.obderix.sealux.widgets.GrafanaWidget;
import it.obderix.sealux.widgets.NotificationdWidget;
import it.obderix.sealux.widgets.VideoDoorWidget;
import it.obderix.sealux.widgets.decorators.AIBaseDecorator;
import it.obderix.sealux.widgets.decorators.AmpPowerDecorator;
import it.obderix.sealux.widgets.decorators.AmpSourceDecorator;
import it.obderix.sealux.widgets.decorators.AmpVolumeDecorator;
import it.obderix.sealux.widgets.decorators.AskScenarioButtonDecorator;
import it.obderix.sealux.widgets.decorators.CCTVCamera2Decorator;
import it.obderix.sealux.widgets.decorators.CCTVCameraDecorator;
import it.obderix.sealux.widgets.decorators.DimmerDecorator;
import it.obderix.sealux.widgets.decorators.GrafanaDecorator;
import it.obderix.sealux.widgets.decorators.MuteDecorator;
import it.obderix.sealux.widgets.decorators.NowPlayingDecorator;
import it.obderix.sealux.widgets.decorators.PowerButtonDecorator;
import it.obderix.sealux.widgets.decorators.PushButtonDecorator;
import it.obderix.sealux.widgets.decorators.RepeatDecorator;
import it.obderix.sealux.widgets.decorators.SensorGraphDecorator;
import it.obderix.sealux.widgets.decorators.ShuffleDecorator;
import it.obderix.sealux.widgets.decorators.VideoDoorDecorator;
import it.obderix.sealux.widgets.decorators.VolumeDecorator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for popup dismissal so it can stop what the popup widget started, and for scenario
 * create/edit callbacks so it can refresh widget states.
 */
public class Map2dPanel extends BasePanel
        implements PopupWindow.OnDismissListener, CreateEditScenarioObserver {

    /**
     * One logger for all instances, tagged with the simple class name; the DEBUG and ERROR helpers
     * below write to it.
     */
    private static Logger Log = LoggerFactory.getLogger(Map2dPanel.class.getSimpleName());

    /**
     * Callers gate debug output on ArcaApp.ENABLE_LOGS_LAYOUT themselves; this wrapper adds no
     * check.
     */
    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    /**
     * Content that holds the background and every non-fixed widget view. It is sized to
     * scaledPanelSize and receives the swipe and tap gestures.
     */
    private GestureRecognizerView mMap2DContent;
    /**
     * Layer for overlay widgets when the overlay is fixed. prepareView hides it unless such a view
     * is added.
     */
    private RelativeLayout mFixedMap2DContent;
    /**
     * The horizontal and vertical scroll containers. calculateDimensionsAndScale switches panning
     * on or off for each axis, but only for the main panel.
     */
    private HorizontalScrollView mHScrollView;
    private VerticalScrollView mVScrollView;
    /**
     * Set only for panels that declare gestures; prepareGestures builds it and attaches it to the
     * content.
     */
    private SwipeGestureListener mSwipeGestureListener = null;
    private static final String MODEL_FANCOIL = "fancoil";
    private static final String MODEL_BUILDING = "building";

    /**
     * Created in prepareView when the panel has a background path; inflateLayout then loads the
     * image with FIT_XY scaling and onSizeChanged resizes it.
     */
    private SimpleDraweeView mBackgroundView = null;
    /**
     * The popup that is open now and the widget shown in it. Both are cleared in onDismiss, and
     * the event handlers update the widget apart from the two lists.
     */
    private PopupWindow mPopupWindow;
    private ArcaWidget mPopupWidget;

    /**
     * The default bus, the same instance onViewCreated registers with through
     * EventBus.getDefault().
     */
    private EventBus bus = EventBus.getDefault();
    /**
     * Pixel size of the content area. calculateDimensionsAndScale writes it, and prepareView and
     * onSizeChanged read it to size the content, the background and the provisional widget
     * layouts.
     */
    private Utils.Size scaledPanelSize;


    /**
     * Multipliers for each axis that are applied to millimetre values. A value of 1.0 keeps the
     * panel's own size on that axis, which is the case for a pan or zoom axis.
     */
    private class ScaleCoefficient {
        public double x = 1.0;
        public double y = 1.0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Undoes the bus registration and the scenario observer that inflateLayout added. The
        // fragment's context must be a CreateEditScenarioSubject, or the cast fails.
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onDestroy:"+getShortDesc());
        // unregister bus
        bus.unregister(this);
        ((CreateEditScenarioSubject)getContext()).removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any error while the view is built is logged and not rethrown, so a broken panel
        // definition leaves the fragment without its widgets.
        try {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onViewCreated:" + getShortDesc());

            // The check stops a recreated view from registering the same fragment a second time,
            // which EventBus refuses with an exception.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);


            // This must exist before inflateLayout runs, because prepareView and
            // calculateDimensionsAndScale read and write its fields.
            scaledPanelSize = new Utils.Size();

            inflateLayout(view);
        } catch (Throwable t) {
            ERROR("Exception while creating panel", t);
        }

    }

    @Override
    public void update() {

        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start update:" + getShortDesc());

        // Only the main widget list is refreshed here; overlay and popup widgets are refreshed
        // through the event handlers.
        for (ArcaWidget w : mWidgets) {
            w.update();
        }
    }

    @Override
    public void invalidate() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start invalidate:" + getShortDesc());

        // Reloads the panel object and rebuilds every view, then applies the last known root size
        // again so that widget positions match the new definition.
        reloadObject();
        if (getView() != null) {
            inflateLayout(getView());
            onSizeChanged(mRootWidth, mRootHeight);
        }
    }


    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onAttachFragment:" + getShortDesc());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onStart" + getShortDesc());
        // Starts the decorators of the widgets built by onViewCreated; onStop stops them again.
        startWidgets();
    }

    /**
     * Started by onStart, and again by inflateLayout when it rebuilds a panel that is on screen.
     */
    private void startWidgets() {
        // Holds the list lock so that the handlers can't change the list while decorators start.
        // Camera decorators also mark the related default button as on. Video door and
        // GrafanaDecorator widgets are updated right after starting, and push buttons begin to
        // watch their variables.
        synchronized (mWidgets) {
            for (int i=0; i<mWidgets.size(); i++) {
                ArcaWidget w = mWidgets.get(i);
                if (w.getDecorator()!=null) {
                    if (w.getDecorator() instanceof CCTVCameraDecorator) {
                        ((CCTVCameraDecorator) w.getDecorator()).start();
                        DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                        if (defaultButtonWidget != null) {
                            defaultButtonWidget.setButtonState(true);
                            defaultButtonWidget.changeIconState();
                        }
                    } else if (w.getDecorator() instanceof CCTVCamera2Decorator) {
                        ((CCTVCamera2Decorator) w.getDecorator()).start();
                        DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                        if (defaultButtonWidget != null) {
                            defaultButtonWidget.setButtonState(true);
                            defaultButtonWidget.changeIconState();
                        }
                    } else if (w.getDecorator() instanceof VideoDoorDecorator) {
                       ((VideoDoorDecorator) w.getDecorator()).start();
                       w.update();
                    } else if (w.getDecorator() instanceof GrafanaDecorator) {
                       ((GrafanaDecorator) w.getDecorator()).start();
                       w.update();
                    } else if (w.getDecorator() instanceof SensorGraphDecorator) {
                       ((SensorGraphDecorator) w.getDecorator()).start();

                   } else if (w.getDecorator() instanceof AskScenarioButtonDecorator) {
                        // For this decorator nothing on the widget starts; only the scene manager
                        // is asked to refresh its scenarios.
                        ArcaApp.get().getSceneManager().updateScenarios();
                   } else if(w.getDecorator() instanceof PushButtonDecorator){
                       ((PushButtonDecorator) w.getDecorator()).watchVariables();
                   }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops what startWidgets started, so the rules for each decorator type stay symmetric
        // between the two methods.
        stopWidgets();
    }


    @Override
    protected void inflateLayout(View v) {
        // Rebuilds the panel from scratch. The steps run in this order: find the views, stop the
        // old widgets, rebuild the lists, attach the views, then size them.
        super.inflateLayout(v);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start inflateLayout:" + getShortDesc());

        // Nothing can be laid out without a panel object. Posting PanelErrorEvent lets other
        // listeners react to the failure.
        if (getPanelObject() == null) {
            ERROR(" cannot inflate panel panelObj is null or wlist is null");
            EventBus.getDefault().post(new PanelErrorEvent());
            return;
        }
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Map2D panel with model:" + getPanelObject().getModel());

            // The container that holds this fragment decides popup mode. In the popup container,
            // calculateDimensionsAndScale always fits x to the width and keeps y at 1.
            ViewGroup root = (ViewGroup) getView().getParent();
            int rootId = root.getId();

        if (rootId == R.id.popup_panel_container) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Map2D panel is popup");
            isPopup = true;
        }
        else {
            isPopup = false;
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Map2D panel is NOT popup");
        }
        mHScrollView = (HorizontalScrollView) v.findViewById(R.id.map2d_hscroll);
        mVScrollView = (VerticalScrollView) v.findViewById(R.id.map2d_vscroll);
        // The content description of the vertical scroll view carries the panel model.
        mVScrollView.setContentDescription(getPanelObject().getModel());
        mFixedMap2DContent = (RelativeLayout) v.findViewById(R.id.map2d_fixed_content);
        // Both containers are emptied so that a rebuild does not stack new widget views on top of
        // the old ones.
        mFixedMap2DContent.removeAllViews();
        mMap2DContent = (GestureRecognizerView) v.findViewById(R.id.map2d_content);
        mMap2DContent.removeAllViews();
        mMap2DContent.setBackgroundResource(R.color.bianco);

        JSONObject settings = getPanelObject().getSettingsObj();
        // The old decorators are stopped while they can still be reached; once the lists are
        // cleared below, nothing here holds them any more.
        stopWidgets();
        // Both locks are held, mWidgets first and then mOverlayWidgets, for the whole rebuild.
        // Handlers that take either lock wait until the new lists are complete. Keep this lock
        // order in any code that nests the two.
        synchronized(mWidgets) {
            synchronized(mOverlayWidgets) {
                mWidgets.clear();
                mOverlayWidgets.clear();

                // add panel widgets
                addPanelObjects(getPanelObject(), mWidgets);

                // add the widgets of the master pages listed in the panel settings
                try {
                    // Each masterPages entry names a panel class that is looked up for the
                    // selected area, and missing panels are skipped. A JSON error ends the loop
                    // early but keeps the widgets added so far. The master widgets come after the
                    // panel's own, so their views are added later.
                    JSONArray masterPagesArray = settings.optJSONArray("masterPages");
                    if (masterPagesArray != null) {
                        for (int i = 0; i < masterPagesArray.length(); i++) {
                            Panel masterPanel = ObjectStore.get()
                                    .getPanelsByClass(masterPagesArray.getString(i), PreferenceUtil.getSelectedAreaId());
                            if (masterPanel != null) {
                                addPanelObjects(masterPanel, mWidgets);
                            }
                        }
                    }
                } catch (Throwable t) {
                    ERROR("Exception while parsing widgets:", t);
                }

                // Overlay widgets go into their own list so that they can be scaled and placed
                // apart from the main ones.
                if (mOverlayPanel != null) {
                    addPanelObjects(mOverlayPanel.getPanelObject(), mOverlayWidgets);
                }
            }
        }
        prepareGestures();
        // prepareView sizes views from the scaledPanelSize of the previous computation; the
        // onSizeChanged call below works it out again for this panel.
        prepareView();

        // The background view gets its image only after prepareView has created it or kept the one
        // from an earlier build.
        if (mBackgroundView != null) {
            mBackgroundView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            mBackgroundView.setImageURI(getPanelObject().getBack());
        }
        ((CreateEditScenarioSubject)getContext()).addObserver(this);

        // A root size of -1 means no size has been recorded yet, so widget placement waits for a
        // later onSizeChanged call.
        if (mRootHeight != -1 && mRootWidth != -1) {
            this.onSizeChanged(mRootWidth, mRootHeight);
        }
        // A rebuild while resumed starts the decorators again, because stopWidgets stopped them
        // above; otherwise onStart starts them.
        if (isResumed()) startWidgets();
    }

    /**
     * Turns the panel's semicolon-separated widget ids into widgets added to wlist in order. For
     * example, "12;;40" looks up ids 12 and 40, and the empty piece is skipped. Every widget is
     * created with the main panel's id, including widgets of master and overlay panels.
     */
    private void addPanelObjects(Panel panelObj, List<ArcaWidget> wlist) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start addPanelObjects:" + getShortDesc());

        if (panelObj == null)
            return;
        String widgetList = panelObj.getWlist();
        // A missing list is treated as empty, so the panel simply gets no widgets.
        if (widgetList == null) {
            widgetList = "";
        }
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("wlist : " + widgetList);
        try {
            // nb: the wlist can not be null here

            String[] wis = widgetList.split(";");
            for (int k = 0; k < wis.length; k++) {
                String wi = wis[k];
                // Empty pieces come from doubled or trailing separators.
                if (wi.isEmpty() || wi.equals("")) continue;
                Widget w = (Widget) ObjectStore.get().getObjectById(Widget.class, Long.parseLong(wi));
                if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("widget object found : " + w.toString());
                // does not create unsupported widgets or invalid widgets
                if (PanelsFactory.canAddPanelWidget(w)) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("  added to panel");
                    ArcaWidget arcaWidget = WidgetFactory.createWidget(getPanelObject().getPanelid(), getContext(), w, false, true);
                    if (arcaWidget != null) {
                        wlist.add(arcaWidget);
                    }
                }
            }
        } catch (Throwable t) {
            // A non-numeric id or any other failure ends the parse at that point and keeps the
            // widgets already added.
            ERROR("Exception while parsing widgets:", t);
        }
    }

    private void prepareGestures() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start prepareGestures:"+getShortDesc());

        // A panel without gestures keeps whatever listener the content already has.
        if (getPanelObject().hasGestures()) {
            mSwipeGestureListener = new SwipeGestureListener() {
                @Override
                public void onSwipeRight(int gestureId) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onSwipeRight:"+gestureId);

                    // Each gesture becomes a lookup by type and side: a right swipe on gesture 3,
                    // for example, runs the actions stored for "swipe:3" with side "right".
                    Map2dPanel.this.sendCommand("swipe:" + gestureId, "right");
                }

                @Override
                public void onSwipeLeft(int gestureId) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onSwipeLeft:"+gestureId);

                    Map2dPanel.this.sendCommand("swipe:" + gestureId, "left");
                }

                @Override
                public void onSwipeBottom(int gestureId) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onSwipeBottom:"+gestureId);

                    // A bottom swipe maps to side "down" and a top swipe to "up".
                    Map2dPanel.this.sendCommand("swipe:" + gestureId, "down");
                }

                @Override
                public void onSwipeTop(int gestureId) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onSwipeTop:"+gestureId);

                    Map2dPanel.this.sendCommand("swipe:" + gestureId, "up");
                }

                @Override
                public void onSingleTap(int gestureId) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onSingleTap:"+gestureId);

                    // A tap has no side, so the lookup gets null.
                    Map2dPanel.this.sendCommand("tap:" + gestureId, null);
                }

                // A double tap is only logged; no action is bound to it.
                @Override
                public void onDoubleTap(int gestureId) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onDoubleTap:"+gestureId);

                }

            };
            mMap2DContent.setGestureListener(mSwipeGestureListener);
        }
    }

    /**
     * Adds views in drawing order: the background first, then the main widgets, then the overlay
     * widgets. Each starts with a provisional full-panel layout, which onSizeChanged later
     * replaces with its real position and size.
     */
    private void prepareView() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start prepareView:"+getShortDesc());

        FrameLayout.LayoutParams parms =
                new FrameLayout.LayoutParams((int) scaledPanelSize.width, (int) scaledPanelSize.height);

        mMap2DContent.setLayoutParams(parms);

        // getBack() must not be null here. An empty path means no background view is created.
        if (!getPanelObject().getBack().isEmpty()) {
            mBackgroundView = new SimpleDraweeView(getContext());
            mBackgroundView.setEnabled(false);
            mBackgroundView.setBackgroundResource(R.color.transparent);
            mMap2DContent.addView(mBackgroundView, parms);
        }

        synchronized (mWidgets) {
            for (ArcaWidget widg : mWidgets) {

                View vv = widg.getView();
                // Widgets without a view are counted in the list but add nothing to the layout.
                if (vv == null) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("view = null");
                    continue;
                }
                RelativeLayout.LayoutParams parmsWid1 =
                        new RelativeLayout.LayoutParams((int) scaledPanelSize.width, (int) scaledPanelSize.height);

                mMap2DContent.addView(vv, parmsWid1);
            }
        }
        // The fixed layer is hidden by default and shown only when a fixed overlay view is added
        // below.
        mFixedMap2DContent.setVisibility(View.GONE);
        if (mOverlayPanel != null) {
            synchronized (mOverlayWidgets) {
                for (ArcaWidget widg : mOverlayWidgets) {
                    View vv = widg.getView();
                    if (vv == null) {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("view = null");
                        continue;
                    }
                    // Every overlay view takes the overlay alpha set on the panel.
                    vv.setAlpha(mOverlayAlpha);
                    RelativeLayout.LayoutParams parmsWid1 =
                            new RelativeLayout.LayoutParams((int) scaledPanelSize.width, (int) scaledPanelSize.height);

                    // Fixed overlays go into the separate fixed layer. The others are added to the
                    // content after the main widgets, so they draw above them.
                    if (mOverlayIsFixed) {
                        mFixedMap2DContent.setVisibility(View.VISIBLE);
                        mFixedMap2DContent.addView(vv, parmsWid1);
                    } else {
                        mMap2DContent.addView(vv, parmsWid1);
                    }
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int widgetWidth, int widgetHeight) {
        // Stores the size through the base class, then lays out the main list, the content, the
        // background and, last, the overlay list.
        super.onSizeChanged(widgetWidth, widgetHeight);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onSizeChanged:"+getShortDesc());

        synchronized (mWidgets) {
            // This pass writes scaledPanelSize, which the layout params below read to size the
            // content and the background.
            onSizeChanged(widgetWidth, widgetHeight, getPanelObject(), mWidgets);
        }
        FrameLayout.LayoutParams parms =
                new FrameLayout.LayoutParams((int) scaledPanelSize.width, (int) scaledPanelSize.height);
        // The size can arrive before the view has been inflated, when these views are still null.
        if (mMap2DContent != null)
            mMap2DContent.setLayoutParams(parms);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG(" map2dview: " + scaledPanelSize.width + ":" + scaledPanelSize.height);
        if (mBackgroundView != null) {
            RelativeLayout.LayoutParams parmsBckg =
                    new RelativeLayout.LayoutParams(
                            (int) scaledPanelSize.width, (int) scaledPanelSize.height);
            mBackgroundView.setLayoutParams(parmsBckg);
        }
        synchronized (mOverlayWidgets) {
            if (mOverlayPanel != null) {
                onSizeChanged(widgetWidth, widgetHeight, mOverlayPanel.getPanelObject(),
                        mOverlayWidgets);
            }
        }
    }

    /**
     * Places every widget of a list from its millimetre rectangle. The parameter mWidgets hides
     * the field of the same name, and comparing it with mOverlayWidgets shows whether the overlay
     * list is being laid out.
     */
    public void onSizeChanged(int widgetWidth, int widgetHeight, Panel panelObj, List<ArcaWidget> mWidgets) {
        // Without a panel or its settings there is no mode or size to scale by, so the views are
        // left as they are.
        if (panelObj == null || panelObj.getSettingsObj() == null)
            return;
        ScaleCoefficient scaleCoefficient;

        // The main widgets and fixed overlays scale against their own panel's size. A non-fixed
        // overlay scales against the main panel, corrected by the ratio of the two sizes. For
        // example, a main panel 200 mm wide, an overlay 100 mm wide and a main x of 0.5 give the
        // overlay 0.5*200/100 = 1.0.
        if (mOverlayWidgets != mWidgets || mOverlayIsFixed) {
            scaleCoefficient = calculateDimensionsAndScale(widgetWidth, widgetHeight, panelObj);
        }
        else {
            scaleCoefficient = calculateDimensionsAndScale(widgetWidth, widgetHeight, getPanelObject());
            if (scaleCoefficient != null) {
                // non-fixed overlays are scaled relative to the main panel size
                Utils.Size panelSize = getPanelObject().getSize();
                Utils.Size overSize = panelObj.getSize();
                scaleCoefficient.x = scaleCoefficient.x*panelSize.width/overSize.width;
                scaleCoefficient.y = scaleCoefficient.y*panelSize.height/overSize.height;
            }
        }
        // Null means there was no context to convert millimetres, so nothing is moved.
        if (scaleCoefficient == null)
            return;
        for (ArcaWidget widg : mWidgets) {
            Widget widget = widg.getWidgetObject();
            // does not create unsupported widgets or invalid widgets
            if (PanelsFactory.canAddPanelWidget(widget)) {

                View vv = widg.getView();

                if (vv == null) {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("view = null");
                    continue;
                }
                WidgetRect wrect = widget.getRect();

                double rx = wrect.rectX;
                double ry = wrect.rectY;
                double rw = wrect.rectWidth;
                double rh = wrect.rectHeight;

                // Each rectangle value goes through Utils.heightMmToPixels with its axis
                // coefficient: x and width use scaleCoefficient.x, and y and height use
                // scaleCoefficient.y.
                int x = (int) Utils.heightMmToPixels(getContext(), rx, scaleCoefficient.x);
                int y = (int) Utils.heightMmToPixels(getContext(), ry, scaleCoefficient.y);
                // The widget also keeps its pixel position.
                widg.setPosX(x);
                widg.setPosY(y);
                int w = (int) Utils.heightMmToPixels(getContext(), rw, scaleCoefficient.x);
                int h = (int) Utils.heightMmToPixels(getContext(), rh, scaleCoefficient.y);

                // In the RelativeLayout, the top and left margins set the top-left corner of the
                // view; its size is given directly.
                RelativeLayout.LayoutParams parmsWid1 = new RelativeLayout.LayoutParams(w, h);
                parmsWid1.topMargin = y;
                parmsWid1.leftMargin = x;
                vv.setLayoutParams(parmsWid1);

                if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("widget: pos:" + x + ":" + y + " size:" + w + ":" + h + "  obj:" + widg.getWidgetObject());

                // A widget whose top edge lies below the scaled panel height is hidden. This pass
                // only hides views and never makes one visible again.
                if (y > scaledPanelSize.height) {
                    widg.getView().setVisibility(View.GONE);
                }
                // Camera, video door and GrafanaWidget widgets start again after placement.
                // Cameras also mark the related default button as on.
                if (widg instanceof CCTVCameraWidget) {
                    ((CCTVCameraDecorator) widg.getDecorator()).start();
                    DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                    if (defaultButtonWidget != null) {
                        defaultButtonWidget.setButtonState(true);
                        defaultButtonWidget.changeIconState();
                    }
                } else if (widg instanceof CCTVCamera2Widget) {
                    ((CCTVCamera2Decorator) widg.getDecorator()).start();
                    DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                    if (defaultButtonWidget != null) {
                        defaultButtonWidget.setButtonState(true);
                        defaultButtonWidget.changeIconState();
                    }
                }
                else if (widg instanceof CCTVCamera2Widget) {
                    ((CCTVCamera2Decorator) widg.getDecorator()).start();
                    DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                    if (defaultButtonWidget != null) {
                        defaultButtonWidget.setButtonState(true);
                        defaultButtonWidget.changeIconState();
                    }
                }
                else if (widg instanceof VideoDoorWidget) {
                    ((VideoDoorDecorator) widg.getDecorator()).start();
                    widg.update();

                } else if (widg instanceof GrafanaWidget) {
                    ((GrafanaDecorator) widg.getDecorator()).start();
                    widg.update();

                }
            }
        }
    }

    /**
     * Works in millimetres: it converts the pixel area to mm and compares it with the panel's mm
     * size. The "x" and "y" settings choose for each axis between fitting, where the coefficient
     * is screen mm / panel mm, and keeping the panel size, where it is 1 and panning is on. It
     * also writes scaledPanelSize, which callers read after it returns.
     */
    private ScaleCoefficient calculateDimensionsAndScale(int widgetWidth, int widgetHeight, Panel panelObj) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("calculateDimensionsAndScale: " + widgetWidth + " " + widgetHeight);

        Utils.Size screenSize = new Utils.Size();


        // safe check on getContext()
        if(getContext() == null){
            // Without a context the conversions can't run. Callers get null and leave the layout
            // unchanged.
            return null;
        }

        // mm
        screenSize.height = Utils.pxToMm(widgetHeight, getContext());
        screenSize.width = Utils.pxToMm(widgetWidth, getContext());
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("  screen size: " + screenSize.width + " " + screenSize.height);

        // A panel other than the main one, meaning an overlay, is computed without touching the
        // scroll views.
        boolean isOver = false;
        if (getPanelObject() != panelObj)
            isOver = true;

        JSONObject panelSettings = panelObj.getSettingsObj();

        // Missing settings give "", which counts as fitting on that axis.
        String xMode = panelSettings.optString("x");
        String yMode = panelSettings.optString("y");
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("  mode: " + xMode + " " + yMode);

        Utils.Size panelSize = panelObj.getSize();

        // When both axes pan but the panel is not larger than the screen on both, only one axis
        // keeps panning, chosen by comparing aspect ratios. For example, a panel of 300x100 mm
        // (ratio 3) in a 1200x300 px area: the width is larger and 1200 > 300*3 = 900, so y pans
        // and x is fitted.
        if (xMode.equals("pan") || yMode.equals("pan")) {
            float panelRatio = (float) panelSize.width / (float) panelSize.height;
            if (yMode.equals("pan") && xMode.equals("pan")) {
                if (!(panelSize.height > screenSize.height && panelSize.width > screenSize.width)) {
                    if (widgetWidth > widgetHeight) {
                        if (widgetWidth > widgetHeight * panelRatio) {
                            yMode = "pan";
                            xMode = "";
                        } else {
                            yMode = "";
                            xMode = "pan";
                        }
                    } else if (widgetHeight > widgetWidth / panelRatio) {
                        yMode = "";
                        xMode = "pan";
                    } else {
                        yMode = "pan";
                        xMode = "";
                    }
                }
            }
            // A y-only pan moves to x when the area is relatively taller than the panel. With a
            // ratio of 2 and a 400x300 px area, 300 > 400/2 = 200, so x pans instead. The check
            // that follows then sees 400 > 300*2 = 600 is false and keeps x.
            if (yMode.equals("pan") && xMode.equals("")) {
                if (widgetHeight > widgetWidth / panelRatio) {
                    yMode = "";
                    xMode = "pan";
                }
            }
            // The mirror rule: an x-only pan moves to y when the area is relatively wider than the
            // panel. Both rules apply only when the other axis is exactly "", so "zoom" is never
            // switched.
            if (xMode.equals("pan") && yMode.equals("")) {
                if (widgetWidth > widgetHeight * panelRatio) {
                    yMode = "pan";
                    xMode = "";
                }
            }

        }

        // Both coefficients start at 1.0 and are changed below only for fitted axes.
        ScaleCoefficient scaleCoefficient = new ScaleCoefficient();

        // In a popup, x always fits the width, whatever its mode says.
        if (!isPopup && (xMode.equals("pan") || xMode.equals("zoom"))) {
            scaleCoefficient.x = 1;
            if (!isOver) {
                if (mHScrollView != null)
                    mHScrollView.setDisablePan(false);
                if (mMap2DContent != null)
                    mMap2DContent.setScrollEnabled(true);
            }

        } else {
            // An area 100 mm wide with a panel 200 mm wide gives x = 0.5, and horizontal panning
            // is turned off for the main panel.
            scaleCoefficient.x = screenSize.width / panelSize.width;
            if (!isOver && mHScrollView != null && panelObj == getPanelObject())
                mHScrollView.setDisablePan(true);
        }
        if (yMode.equals("pan") || yMode.equals("zoom") ) {
            scaleCoefficient.y = 1;
            if (!isOver && mVScrollView != null)
                mVScrollView.setDisablePan(false);

        } else {
            scaleCoefficient.y = screenSize.height / panelSize.height;
            if (!isOver && mVScrollView != null  && panelObj == getPanelObject())
                mVScrollView.setDisablePan(true);

        }

        // Popups and top-level menus keep y at 1 and allow vertical panning, overriding the y
        // mode.
        if (isPopup || getPanelObject().isTopLevelMenu()) {
            scaleCoefficient.y = 1;
            if (!isOver && mVScrollView != null)
                mVScrollView.setDisablePan(false);
        }

        // An axis with a coefficient other than 1 is sized to the screen, and an axis at 1 keeps
        // the panel's own size in pixels. A fitted axis that comes out at exactly 1 has equal
        // screen and panel sizes, so both branches give the same result.
        if (scaleCoefficient.x != 1) {
            scaledPanelSize.width = (int) Utils.mmToPx(screenSize.width,  getContext());
        }
        else {
            scaledPanelSize.width = (int) Utils.mmToPx(panelSize.width, getContext());
        }
        if (scaleCoefficient.y != 1) {
            scaledPanelSize.height = (int) Utils.mmToPx(screenSize.height, getContext());
        }
        else  {
            scaledPanelSize.height = (int) Utils.mmToPx(panelSize.height, getContext());
        }

        // When only one axis is fitted, the other takes the same coefficient, and its pixel size
        // is scaled by it so that the panel keeps its aspect ratio.
        if ((scaleCoefficient.x == 1) & (scaleCoefficient.y != 1)) {
            scaleCoefficient.x = scaleCoefficient.y;
            scaledPanelSize.width = (int) ((Float.valueOf(scaledPanelSize.width)) * scaleCoefficient.x);
        }
        else if ((scaleCoefficient.y == 1) & (scaleCoefficient.x != 1))  {
            scaleCoefficient.y = scaleCoefficient.x;
            scaledPanelSize.height = (int) ((Float.valueOf(scaledPanelSize.height)) * scaleCoefficient.y);

        }



        // A top-level menu reports its height to the hosting activity, which must be a
        // PanelsActivity.
        if (getPanelObject().isTopLevelMenu()) {

            ((PanelsActivity) getActivity()).changeTopPanelHeight((int) scaledPanelSize.height);

        }

        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("  coefficient: " + scaleCoefficient.x + " " + scaleCoefficient.y);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("  calculated panel size: " + scaledPanelSize.width + " " + scaledPanelSize.height);
        return scaleCoefficient;
    }

    /**
     * Sets the panel on the new instance and puts the layout id into the arguments under
     * "item_layout_id_arg"; the Panel itself is not stored in the Bundle.
     */
    public static Map2dPanel newInstance(Panel obj) {

        Map2dPanel fragment = new Map2dPanel();
        fragment.setPanelObject(obj);

        Bundle b = new Bundle(1);
        b.putInt("item_layout_id_arg", fragment.getLayoutId());
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Reacts only when the anchor button sits inside this panel's view tree, so other panels on
     * screen ignore the same event. The old window is dismissed before mPopupWidget is assigned,
     * because onDismiss clears both popup fields. In the V2 presentation, widgets other than
     * cameras open at full width with wrapped height.
     */
    public void onEventMainThread(PopupWidgetEvent event){
        Button widgetAncor = event.button;
        // show custom popup

        if (isChild(widgetAncor.getParent())) {
            if (mPopupWindow!=null)
                mPopupWindow.dismiss();
            mPopupWidget = event.widget;
            try {
                mPopupWidget.update();
                View view = mPopupWidget.getView();
                int width = mPopupWidget.getWidth();
                int height = mPopupWidget.getHeight();

                if ( !(mPopupWidget instanceof CCTVCamera2Widget) &&  !(mPopupWidget instanceof CCTVCameraWidget) &&
                        ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2){
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                showPopup(view, widgetAncor, width, height);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks up the parent links and returns true once this fragment's root view is found; reaching
     * null ends the walk with false.
     */
    private  boolean isChild (ViewParent viewP) {
        if (viewP==null)
            return false;
        if (viewP == getView())
            return true;
        return isChild(viewP.getParent());
    }

    @Override
    public void setOverlayFixed(boolean fixed) {
        super.setOverlayFixed(fixed);
    }

    /**
     * Under the V2 presentation, or when both sizes are negative layout constants, widgets whose
     * class WidgetFactory.isDomoWidget accepts are pinned to the bottom with the V2 background and
     * margins. All other popups drop down under the anchor with a transparent background.
     */
    private void showPopup(View view, Button widgetAncor, int width, int height) {

        ERROR("show popup: " + view + "size:"+width+":"+height+"button" + widgetAncor);
        if (mPopupWindow!=null)
            mPopupWindow.dismiss();
        mPopupWindow = new PopupWindow(view, width, height);
        mPopupWindow.setOutsideTouchable(true);
        //required to close
        mPopupWindow.setFocusable(true);
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are both negative, so this is true when both
        // sizes are such constants, as with the MATCH_PARENT and WRAP_CONTENT pair set in the V2
        // case.
        boolean matchParentItems = (width < 0 && height < 0);
        if ((ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2 || matchParentItems)
                && WidgetFactory.isDomoWidget(mPopupWidget.getWidgetObject().get_class())){
            mPopupWindow.setBackgroundDrawable(mRoot.getResources().getDrawable((R.color.ui2_bg_color)));
            int footerHeight = ((PanelsActivity)getActivity()).getFooterHeight();
            int navigationBarHeight = Utils.getNavigationBarHeight(mRoot.getContext());
            // The offset is measured from the bottom, so the popup sits just above the footer and
            // the navigation bar.
            mPopupWindow.showAtLocation(mMap2DContent, Gravity.BOTTOM, 0, footerHeight+navigationBarHeight);
            // The margins are applied only when the view's layout params support them;
            // requestLayout makes them take effect.
            if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lpMargin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int marginHorizontal = (int)mRoot.getResources().getDimension(R.dimen.list_ui2_margin_orizontal);
                int marginVert = (int)mRoot.getResources().getDimension(R.dimen.list_ui2_margin_vertical);
                lpMargin.setMargins(marginHorizontal, marginVert, marginHorizontal, marginVert);
                view.requestLayout();
            }
        }else {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAsDropDown(widgetAncor);
        }
        mPopupWindow.setOnDismissListener(this);
        // With clipping off, the window may extend past the screen edges.
        mPopupWindow.setClippingEnabled(false);

        // The start step is chosen by the widget class string. Cameras start and mark their
        // related button as on, a video door starts, and a dimmer hides its switch button inside
        // the popup.
        if (mPopupWidget.getWidgetObject().get_class().equals("cctv.Camera")) {
            ((CCTVCameraDecorator) mPopupWidget.getDecorator()).start();
            DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
            if (defaultButtonWidget != null) {
                defaultButtonWidget.setButtonState(true);
                defaultButtonWidget.changeIconState();
            }
        }
        else if (mPopupWidget.getWidgetObject().get_class().equals("cctv.Camera2")) {
            ((CCTVCamera2Decorator) mPopupWidget.getDecorator()).start();
            DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
            if (defaultButtonWidget != null) {
                defaultButtonWidget.setButtonState(true);
                defaultButtonWidget.changeIconState();
            }
        }
        else if (mPopupWidget.getWidgetObject().get_class().equals("as.VideoDoor")) {
            ((VideoDoorDecorator) mPopupWidget.getDecorator()).start();
        }
        else if(mPopupWidget.getWidgetObject().get_class().equals("domotics.DIMMER")){
            ((DimmerDecorator)mPopupWidget.getDecorator()).setVisibleSwitchButton(false);
        }
    }

    /**
     * An event without an id refreshes every widget in both lists and the popup widget. With an
     * id, only widgets whose id is equal to it are refreshed. The popup widget is checked outside
     * the locks.
     */
    public void onEventMainThread(AsObjectUpdate event){
        String id = event.getId();
        synchronized(mWidgets) {
            for (int i=0; i<mWidgets.size(); i++) {
                ArcaWidget a = mWidgets.get(i);
                if (id == null || a.getID().equals(id)) {
                    a.update();
                }
            }
        }
        synchronized(mOverlayWidgets) {
            for (int i=0; i<mOverlayWidgets.size(); i++) {
                ArcaWidget a = mOverlayWidgets.get(i);
                if (id == null || a.getID().equals(id)) {
                    a.update();
                }
            }
        }
        if (mPopupWidget != null) {
            if (id == null || mPopupWidget.getID().equals(id))
                mPopupWidget.update();
        }
    }

    /** The notifications changed: the notification buttons show their unread counts again. */
    public void onEventMainThread(NotificationObjectsUpdate event) {
        // Only the main list is scanned by this handler.
        synchronized (mWidgets) {
            for (ArcaWidget arcaWidget : mWidgets) {
                if (arcaWidget instanceof NotificationdWidget) arcaWidget.update();
            }
        }
    }

    /**
     * An alarm widget is refreshed only when one of its programs belongs to the alarm unit named
     * by the event's uuid. The break stops after the first match, so each widget updates once.
     */
    public void onEventMainThread(AlarmSystemUpdate updateEvent){
        synchronized(mWidgets) {
            if (mWidgets != null && !mWidgets.isEmpty()) {
                for (ArcaWidget arcaWidget : mWidgets) {
                    if (arcaWidget instanceof AIAlarmStateWidget ||
                            arcaWidget instanceof AIProgramWidget) {
                        // "cast" to AIBaseDecorator to easily fetch programs
                        AIBaseDecorator decorator = ((AIBaseDecorator) arcaWidget.getDecorator());
                        for (AlarmProgramID alarmProgramID : decorator.getPrograms()) {
                            if (alarmProgramID.alarmUnitID.equals(updateEvent.getUuid())) {
                                arcaWidget.update();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Stops what showPopup started, chosen by the widget class string. Any failure is logged,
        // so the fields below are still cleared.
        try {
            if (mPopupWidget != null) {
                if (mPopupWidget.getWidgetObject().get_class().equals("cctv.Camera")) {
                    ((CCTVCameraDecorator) mPopupWidget.getDecorator()).stop();
                    DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                    if (defaultButtonWidget != null) {
                        defaultButtonWidget.setButtonState(false);
                        defaultButtonWidget.changeIconState();
                    }
                } else if (mPopupWidget.getWidgetObject().get_class().equals("cctv.Camera2")) {
                    ((CCTVCamera2Decorator) mPopupWidget.getDecorator()).stop();
                    DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                    if (defaultButtonWidget != null) {
                        defaultButtonWidget.setButtonState(false);
                        defaultButtonWidget.changeIconState();
                    }
                } else if (mPopupWidget.getWidgetObject().get_class().equals("as.VideoDoor")) {
                    ((VideoDoorDecorator) mPopupWidget.getDecorator()).stop();
                }
                else if (mPopupWidget.getWidgetObject().get_class().equals("domotics.SENSOR.Graph")) {
                    ((SensorGraphDecorator) mPopupWidget.getDecorator()).stop();
                }
                else if (mPopupWidget.getDecorator() instanceof GrafanaDecorator) {
                    ((GrafanaDecorator) mPopupWidget.getDecorator()).stop();
                }
            }
        }
        catch (Throwable t) {
            ERROR("onDismiss:", t);
        }
        // With both fields null, the event handlers treat the panel as having no popup open.
        mPopupWindow = null;
        mPopupWidget = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_map2d;
    }

    /**
     * Each scenario callback refreshes all widget states through updateView.
     */
    @Override
    public void OnEnterScenarioCreateEdit(int duration) {
        updateView();
    }

    @Override
    public void OnExitScenarioCreateEdit() {
        updateView();
        // make a backup of current scene
        snapshot();
    }

    @Override
    public void OnSaveScenario(String modelSaved) {
        updateView();
        // make a snapshot of currents saved scene
        snapshot();
    }

    /**
     * Calls the AsObjectUpdate handler directly instead of posting to the bus, so the refresh runs
     * at once and only in this panel.
     */
    @Override
    protected void updateView() {
        super.updateView();
        AsObjectUpdate e = new AsObjectUpdate();
        onEventMainThread(e);
    }

    /**
     * Runs, in order, each action array the panel maps to this gesture type and side. A null entry
     * ends the loop and skips the rest. A JSON error in one action is logged, and the loop goes on
     * to the next.
     */
    public void sendCommand(String type, String side) {

        for (JSONArray a : getPanelObject().getGesturesActions(type, side)) {
            if (a == null) return;
            try {
                ActionPerformer performer = new ActionPerformer(a);
                performer.execute();

            } catch (JSONException e) {
                Map2dPanel.ERROR("Failed to send command, " + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * A disconnect and an object update refresh the same set of AV widgets.
     */
    public void onEventMainThread(final AvTerminalDisconnected event) {
        updateAVWidgets();
    }

    public void onEventMainThread(final AvObjectUpdate event) {
        updateAVWidgets();
    }

    /**
     * Refreshes the widgets whose decorator is one of the listed kinds. The popup widget is
     * checked against the same kinds except PushButtonDecorator.
     */
    private void updateAVWidgets() {
        synchronized (mWidgets) {
            for (int i = 0; i < mWidgets.size(); i++) {
                ArcaWidget widget = mWidgets.get(i);
                if (    widget.getDecorator() instanceof ShuffleDecorator ||
                        widget.getDecorator() instanceof NowPlayingDecorator ||
                        widget.getDecorator() instanceof PowerButtonDecorator ||
                        widget.getDecorator() instanceof AmpPowerDecorator||
                        widget.getDecorator() instanceof RepeatDecorator ||
                        widget.getDecorator() instanceof PushButtonDecorator) {
                    widget.update();
                }
            }
        }
        if(mPopupWidget != null && mPopupWidget.getDecorator()!= null)
        if ( mPopupWidget.getDecorator() instanceof ShuffleDecorator ||
                mPopupWidget.getDecorator() instanceof NowPlayingDecorator ||
                mPopupWidget.getDecorator() instanceof PowerButtonDecorator||
                mPopupWidget.getDecorator() instanceof AmpPowerDecorator||
                mPopupWidget.getDecorator() instanceof RepeatDecorator ) {
            mPopupWidget.update();
        }
    }

    /**
     * List widgets are matched by zone id before their mute state is set. A MuteDecorator in the
     * popup takes the event's state directly.
     */
    public void onEventMainThread(AvMuteUpdate event) {
        int zoneID = event.getZoneID();
        boolean isMute = event.isMute();
        synchronized(mWidgets) {
            for(int i = 0; i < mWidgets.size(); i++) {
                ArcaWidget willy = mWidgets.get(i);

                if (willy.getDecorator() instanceof MuteDecorator) {
                    MuteDecorator muteDeco = (MuteDecorator)willy.getDecorator();
                    int zoneID2 = muteDeco.getZoneID();
                    if (zoneID2 == zoneID)
                        muteDeco.setMute(isMute);


                }
            }
        }

        if(mPopupWidget != null && mPopupWidget.getDecorator()!= null)
        if ( mPopupWidget.getDecorator() instanceof MuteDecorator) {
            MuteDecorator muteDeco = (MuteDecorator)mPopupWidget.getDecorator();
            muteDeco.setMute(isMute);
        }
    }

    /**
     * A list widget takes the volume only when the zone, the AV type id and the dB flag all match,
     * so a dB value never reaches a decorator set to the other scale. The popup check matches zone
     * and dB flag.
     */
    public void onEventMainThread(AvVolUpdate event) {
        int zoneID = event.getZoneID();
        int type = event.getAVTid();
        float volume = event.getVolume();
        boolean isDbVolume = event.isInDB();
        synchronized(mWidgets) {
            for(int i = 0; i < mWidgets.size(); i++) {
                ArcaWidget willy = mWidgets.get(i);

                if (willy.getDecorator() instanceof AmpVolumeDecorator){
                    AmpVolumeDecorator volumeDecorator = (AmpVolumeDecorator) willy.getDecorator();
                    int zoneID2 = volumeDecorator.getZoneID();
                    if (zoneID2 == zoneID &&  volumeDecorator.getAVTid() == type &&  volumeDecorator.isDbVolume() == isDbVolume)
                        volumeDecorator.setVolume(volume);
                }
            }
        }

        if(mPopupWidget!= null && mPopupWidget.getDecorator()!= null) {
            if (mPopupWidget.getDecorator() instanceof AmpVolumeDecorator){
                AmpVolumeDecorator volumeDecorator = (AmpVolumeDecorator) mPopupWidget.getDecorator();
                int zoneID2 = volumeDecorator.getZoneID();
                if (zoneID2 == zoneID &&  volumeDecorator.isDbVolume() == isDbVolume) {
                    volumeDecorator.setVolume(volume);
                }
            }
        }
    }

    /**
     * The source is set on every AmpSourceDecorator, in the list or in the popup, whose zone
     * equals the event's zone.
     */
    public void onEventMainThread(AvSourceUpdate event) {
        int zoneID = event.getZoneID();
        int source = event.getSource();

        synchronized(mWidgets) {
            for(int i = 0; i < mWidgets.size(); i++) {
                ArcaWidget willy = mWidgets.get(i);

                if (willy.getDecorator() instanceof AmpSourceDecorator){
                    AmpSourceDecorator sourceDecorator = (AmpSourceDecorator) willy.getDecorator();
                    int zoneID2 = sourceDecorator.getZoneID();
                    if (zoneID2 == zoneID) {
                        sourceDecorator.setSource(source);
                    }
                }
            }
        }

        if(mPopupWidget != null && mPopupWidget.getDecorator()!= null) {
            if (mPopupWidget.getDecorator() instanceof AmpSourceDecorator){
                AmpSourceDecorator sourceDecorator = (AmpSourceDecorator) mPopupWidget.getDecorator();
                int zoneID2 = sourceDecorator.getZoneID();
                if (zoneID2 == zoneID) {
                    sourceDecorator.setSource(source);
                }
            }
        }
    }

    /**
     * Adds or removes, in SceneDevicesMap, the instrument id of each widget whose class fits the
     * event's type: lights include dimmers and RGBW dimmers, fancoils include the extended model,
     * and curtains have a single class. The instrument value must parse as an integer, or
     * NumberFormatException leaves the handler.
     */
    public void onEventMainThread(AllCheckEvent event) {
        synchronized (mWidgets) {
            for (ArcaWidget widget : mWidgets) {
                String model = widget.getWidgetObject().get_class();
                if ((event.objectType == AllCheckEvent.LIGHT_TYPE &&
                        (model.equals("domotics.LIGHT") || model.equals("domotics.DIMMER") || model.equals("domotics.DIMMER_RGBW"))) ||
                        (event.objectType == AllCheckEvent.FANCOIL_TYPE &&  (model.equals("domotics.FANCOIL") || model.equals("domotics.FANCOIL_EXTENDED"))) ||
                        (event.objectType == AllCheckEvent.CURTAIN_TYPE &&  (model.equals("domotics.CURTAIN")))) {
                    int instrumentID = Integer.parseInt(OmoListPanel.getInstrument(widget).getValue());
                    if (event.isChecked) {
                        SceneDevicesMap.get().add(instrumentID);
                    } else {
                        SceneDevicesMap.get().remove(instrumentID);
                    }
                }
            }
        }
        // The refresh runs after the map has changed, so the widgets show the new selection.
        updateView();
    }

    /**
     * Rebuilds the whole layout in mRoot, which stops and recreates every widget.
     */
    public void onEventMainThread(WidgetsRefreshEvent event) {
        inflateLayout(mRoot);
    }

    /**
     * The counterpart of startWidgets. Cameras stop and mark their related button as off, video
     * door, GrafanaDecorator and graph decorators stop, and push buttons stop watching their
     * variables. Only the main list is walked.
     */
    private void stopWidgets(){
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onStop:"+getShortDesc());
        synchronized(mWidgets) {
            for (int i = 0; i < mWidgets.size(); i++) {
                ArcaWidget w = mWidgets.get(i);
                if (w.getDecorator() != null) {
                    if (w.getDecorator() instanceof CCTVCameraDecorator) {
                        ((CCTVCameraDecorator) w.getDecorator()).stop();
                        DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                        if (defaultButtonWidget != null) {
                            defaultButtonWidget.setButtonState(false);
                            defaultButtonWidget.changeIconState();
                        }
                    } else if (w.getDecorator() instanceof CCTVCamera2Decorator) {
                        ((CCTVCamera2Decorator) w.getDecorator()).stop();
                        DefaultButtonWidget defaultButtonWidget = getRelatedDefaultButtonWidget(mPopupWidget);
                        if (defaultButtonWidget != null) {
                            defaultButtonWidget.setButtonState(false);
                            defaultButtonWidget.changeIconState();
                        }
                    } else if (w.getDecorator() instanceof VideoDoorDecorator) {
                        ((VideoDoorDecorator) w.getDecorator()).stop();
                    }
                    else if (w.getDecorator() instanceof GrafanaDecorator) {
                        ((GrafanaDecorator) w.getDecorator()).stop();
                    }
                    else if (w.getDecorator() instanceof SensorGraphDecorator) {
                        ((SensorGraphDecorator) w.getDecorator()).stop();
                    }
                    else if (w.getDecorator() instanceof PushButtonDecorator) {
                        ((PushButtonDecorator) w.getDecorator()).unwatchVariables();
                    }
                }
            }
        }
    }
}
