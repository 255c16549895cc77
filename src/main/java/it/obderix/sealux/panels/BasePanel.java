/*
 * Base fragment for panels that inflates the layout whose id is passed in the arguments and tracks
 * the root view's measured size through a pre-draw listener. A subclass hands its root view to
 * inflateLayout. That method registers the listener and starts background setup, which creates the
 * panel's condition scope and then evaluates global and local interrupts on the UI thread. On
 * start, the ids of objects behind the panel's widgets are gathered from mWidgets and registered
 * with the app's watch contexts, and AV polling events are queued for the widgets' decorators. On
 * destroy, the same ids and events are unregistered before the widgets are destroyed and the lists
 * cleared. mWidgets is read from background runnables as well as lifecycle callbacks, so every
 * pass over it synchronizes on the list itself.
 */
package it.obderix.sealux.panels;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.PanelTransactionEvent;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramID;
import it.obderix.sealux.helpers.avpoller.events.AVInfoEvent;
import it.obderix.sealux.helpers.avpoller.events.AmpDbVolEvent;
import it.obderix.sealux.helpers.avpoller.events.AmpMuteEvent;
import it.obderix.sealux.helpers.avpoller.events.AmpSourceEvent;
import it.obderix.sealux.helpers.avpoller.events.AmpVolEvent;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluator;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.SoftKeyboardUtils;
import it.obderix.sealux.widgets.AIAlarmStateWidget;
import it.obderix.sealux.widgets.AIProgramWidget;
import it.obderix.sealux.widgets.ArcaWidget;
import it.obderix.sealux.widgets.DefaultButtonWidget;
import it.obderix.sealux.widgets.decorators.AIBaseDecorator;
import it.obderix.sealux.widgets.decorators.AmpPowerDecorator;
import it.obderix.sealux.widgets.decorators.AmpSourceDecorator;
import it.obderix.sealux.widgets.decorators.AmpVolumeDecorator;
import it.obderix.sealux.widgets.decorators.MuteDecorator;
import it.obderix.sealux.widgets.decorators.NowPlayingDecorator;
import it.obderix.sealux.widgets.decorators.PowerButtonDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePanel extends Fragment implements ViewTreeObserver.OnPreDrawListener{
    public static final String ARG_ITEM_MODEL = "item_model_arg";
    public static final String ARG_ITEM_LAYOUT_ID = "item_layout_id_arg";

    public final static String TYPE_LIST = "list";
    public final static String TYPE_PROVIDED = "provided";
    public final static String TYPE_OMOLIST = "omolist";
    public final static String TYPE_MAP2D = "map2d";

    private static Logger Log = LoggerFactory.getLogger(Panel.class.getSimpleName());
    private static void DEBUG(String txt) {
        Log.debug(txt);
    }

    private static void ERROR(String txt, Throwable t) {
        Log.error(txt, t);
    }

    private static void ERROR(String txt) {
        Log.error(txt);
    }

    /**
     * Set through setPanelObject before the view is built and nulled in onDestroy; most methods
     * below check it for null and skip their work when it is unset.
     */
    private Panel mPanelObject;

    /**
     * Orientation recorded at inflateLayout and refreshed on each size change in onPreDraw; a
     * mismatch there is how a rotation is detected.
     */
    private boolean mIsLandscape;

    /** holds local interrupts map at the moment scoped to this panel*/
    private HashMap<String, String> mLocalInterruptsMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onCreate");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks ArcaApp to drop the main and normal callbacks registered under this panel, such as
        // the runnables posted with this in onStart and prepareSettings, so they do not run
        // against a paused panel.
        ArcaApp.get().removeMainCallback(BasePanel.this);
        ArcaApp.get().removeNormalCallback(BasePanel.this);
    }

    @Override
    public void onDestroy() {
        // The listener is removed while mRoot is still set, because after mRoot is nulled the view
        // tree observer can no longer be reached.
        if (mRoot != null) {mRoot.getViewTreeObserver().removeOnPreDrawListener(this);}

        super.onDestroy();

        mRoot = null;
        // unwatch must run before the widget lists are cleared below: it derives every id and
        // polling event from mWidgets, so clearing first would leave nothing to unregister.
        unwatch();

        // Each widget gets onDestroy under the list lock, so a background watch pass cannot
        // iterate the list while it is being emptied.
        synchronized (mWidgets) {
            for (ArcaWidget widget : mWidgets)
                widget.onDestroy();
            mWidgets.clear();
        }

        synchronized (mOverlayWidgets) {
            for (ArcaWidget widget : mOverlayWidgets)
                widget.onDestroy();
            mOverlayWidgets.clear();
        }

        mPanelObject = null;

        // Resetting to -1 means the next onPreDraw after a new inflation always sees a size change
        // and calls onSizeChanged again.
        mRootHeight = -1;
        mRootWidth  = -1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Same listener cleanup as onDestroy, kept here so a detach without a full destroy still
        // stops pre-draw callbacks on a stale root.
        if (mRoot != null) {mRoot.getViewTreeObserver().removeOnPreDrawListener(this);}
        mRoot = null;

        mRootHeight = -1;
        mRootWidth = -1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onCreateView:");
        // The layout id comes only from the arguments, so they must hold ARG_ITEM_LAYOUT_ID before
        // the fragment is shown, as BlankPanel.newInstance does; a missing key reads as 0.
        return inflater.inflate(getArguments().getInt(ARG_ITEM_LAYOUT_ID), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onViewCreated:");
        super.onViewCreated(view, savedInstanceState);
        if(mPanelObject == null) {
            if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("panel type is undefinded");
        }else {
            if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("[" + mPanelObject.getModel() + "] panel type : " + mPanelObject.getRequired_dev_caps());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onDestroyView:");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watch registration runs on the normal thread, tagged with this panel so onPause can
        // cancel it if it has not yet run.
        ArcaApp.get().postNormalThread(this, new Runnable() {
            @Override
            public void run() {
                watch();
            }
        });
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onStart:");

    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides any open soft keyboard so it does not stay on screen after the panel stops.
        SoftKeyboardUtils.hideSoftKeyboard(getActivity());
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start onStop");
    }


    protected View mRoot;

    /**
     * Last measured root height and width, -1 while unknown; onPreDraw compares against these to
     * detect size changes.
     */
    protected int mRootHeight = -1;

    protected int mRootWidth = -1;

    /** indicates if this panel is opened as popup*/
    public boolean isPopup;

    /**
     * This method should be implemented by each sub class by returning
     * layout id that corresponds to it
     * @return int numeric layout id
     */
    public abstract int getLayoutId();

    /**
     * Entry point for subclasses once their root view exists: it stores the view and current
     * orientation, hooks the pre-draw listener and starts prepareSettings.
     */
    protected void inflateLayout(View view) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start inflateLayout:");
        mRoot = view;
        mIsLandscape = ArcaApp.get().isLandscape();

        //it is needed to perform onSizeChanged at inflation
        ViewTreeObserver observer = mRoot.getViewTreeObserver();
        // Removing before adding keeps a single registration when inflateLayout runs more than
        // once on the same view tree.
        observer.removeOnPreDrawListener(this);
        observer.addOnPreDrawListener(this);

        prepareSettings();
    }

    protected void reloadObject() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start reloadObject:");
        // Looks the panel up again in ObjectStore by its current oid, so the panel object must
        // already be set or this throws NullPointerException.
        setPanelObject((Panel) ObjectStore.get().getObjectById(Panel.class, getPanelObject().getOid()));
    }

    public void tryInvalidate() {
        // Guard so subclasses' invalidate never runs before a panel object is assigned.
        if (getPanelObject() != null) {
            invalidate();
        }
    }

    public abstract void invalidate();
    public abstract void update();

    /**
     * Hook called from onPreDraw with the new measured width and height whenever either changes;
     * subclasses override it to relayout.
     */
    public void onSizeChanged(int width, int height) {
        //do nothing
    }

    public Panel getPanelObject() {
        return mPanelObject;
    }

    public void setPanelObject(Panel panelObject) {
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("setPanelObject: " + panelObject);
        mPanelObject = panelObject;
    }

    /**
     * Creates short description
     * @return string with info
     */
    public String getShortDesc() {
        // Yields "id:<panelid>, model:<model>", or an empty string when no panel is set.
        if (getPanelObject() == null) return "";
        return "id:" + getPanelObject().getPanelid() + ", model:" + getPanelObject().getModel();
    }

    /**
     * Creates snapshots of all domo object instances on this panel
     */
    protected void snapshot() {
        // The id set is copied into an array only when it is non-empty, so no snapshot request is
        // sent for a panel without matching widgets.
        HashSet<String> ids = getDomoWidgetIds();
        if (ids.size() > 0) {
            String ilist[] = new String[ids.size()];
            int i = 0;
            for (String id : ids) {
                ilist[i++] = id;
            }

            ProtocolService.domoSnapshot(null, "all", ilist);
        }
    }

    /**
     * Adds all domo object instances on this panel for watching updates
     */
    protected void watch() {
        // Each group is filtered by its instrument type and only sent when non-empty; duplicates
        // were already collapsed by the sets.
        HashSet<String> ids = getDomoWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getDomoWatchContext().watch(ids);
        }

        ids = getSEMWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getSEMWatchContext().watch(ids);
        }

        ids = getTMSWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getTMSWatchContext().watch(ids);
        }

        ids = getAISWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getAISWatchContext().watch(ids);
        }

        // Alarm program unit ids go to the same AIS watch context as the aisobj ids.
        ids = getAlarmPrgIds();
        if (ids.size() > 0) {
            ArcaApp.get().getAISWatchContext().watch(ids);
        }

        // Per widget, only the first matching decorator type in this else-if chain queues a
        // polling event, carrying the zone and/or AV target id taken from the decorator.
        synchronized (mWidgets) {
            for (ArcaWidget widget : mWidgets) {
                if (widget.getDecorator() != null && widget.getDecorator() instanceof MuteDecorator) {
                    MuteDecorator muteDecorator = (MuteDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().addEvent(new AmpMuteEvent(muteDecorator.getZoneID(), muteDecorator.getAVTid()));
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof PowerButtonDecorator) {
                    PowerButtonDecorator powerButtonDecorator = (PowerButtonDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().addEvent(new AVInfoEvent(powerButtonDecorator.getAVTid()));
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof AmpPowerDecorator) {
                    AmpPowerDecorator powerDecorator = (AmpPowerDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().addEvent(new AVInfoEvent(powerDecorator.getAVTid()));
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof NowPlayingDecorator) {
                    NowPlayingDecorator po = (NowPlayingDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().addEvent(new AVInfoEvent(po.getAVTid()));
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof AmpVolumeDecorator) {
                    AmpVolumeDecorator vd = (AmpVolumeDecorator) widget.getDecorator();
                    // A volume decorator queues either the dB or the plain volume event, never
                    // both, so unwatch must make the same choice to remove the matching event
                    // type.
                    if (vd.isDbVolume())
                        ArcaApp.get().getAVPollingMgr().addEvent(new AmpDbVolEvent(vd.getZoneID(), vd.getAVTid()));
                    else
                        ArcaApp.get().getAVPollingMgr().addEvent(new AmpVolEvent(vd.getZoneID(), vd.getAVTid()));
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof AmpSourceDecorator) {
                    AmpSourceDecorator ad = (AmpSourceDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().addEvent(new AmpSourceEvent(ad.getZoneID(), ad.getAVTid()));
                }
            }
        }

    }

    /**
     * Mirrors watch: the same id groups are unwatched in the same contexts, and polling events are
     * removed by zone id and event class.
     */
    protected void unwatch() {
        HashSet<String> ids = getDomoWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getDomoWatchContext().unwatch(ids);
        }

        ids = getSEMWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getSEMWatchContext().unwatch(ids);
        }

        ids = getTMSWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getTMSWatchContext().unwatch(ids);
        }

        ids = getAISWidgetIds();
        if (ids.size() > 0) {
            ArcaApp.get().getAISWatchContext().unwatch(ids);
        }

        ids = getAlarmPrgIds();
        if (ids.size() > 0) {
            ArcaApp.get().getAISWatchContext().unwatch(ids);
        }

        synchronized (mWidgets) {
            for (ArcaWidget widget : mWidgets) {
                if (widget.getDecorator() != null && widget.getDecorator() instanceof MuteDecorator) {
                    MuteDecorator muteDecorator = (MuteDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().removeEvent(muteDecorator.getZoneID(), AmpMuteEvent.class);
                } else if (widget.getDecorator() != null && (widget.getDecorator() instanceof PowerButtonDecorator || widget.getDecorator() instanceof NowPlayingDecorator
                        || widget.getDecorator() instanceof AmpPowerDecorator)) {
                    ArcaApp.get().getAVPollingMgr().removeEvent(0, AVInfoEvent.class);
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof AmpVolumeDecorator) {
                    AmpVolumeDecorator vd = (AmpVolumeDecorator) widget.getDecorator();
                    if (vd.isDbVolume())
                        ArcaApp.get().getAVPollingMgr().removeEvent(vd.getZoneID(), AmpDbVolEvent.class);
                    else
                        ArcaApp.get().getAVPollingMgr().removeEvent(vd.getZoneID(), AmpVolEvent.class);
                } else if (widget.getDecorator() != null && widget.getDecorator() instanceof AmpSourceDecorator) {
                    AmpSourceDecorator ad = (AmpSourceDecorator) widget.getDecorator();
                    ArcaApp.get().getAVPollingMgr().removeEvent(ad.getZoneID(), AmpSourceEvent.class);
                }
            }
        }
    }

    /**
     * Collects the value of the first instrument of each widget whose type is "asobj"; the set
     * merges widgets bound to the same object, so two such widgets yield one id.
     */
    @NonNull
    private HashSet<String> getDomoWidgetIds() {
        HashSet<String> ids = new HashSet<String>();

        synchronized (mWidgets) {
            if (mWidgets != null && !mWidgets.isEmpty()) {
                for (ArcaWidget widget : mWidgets) {
                    Instrument instrument = getInstrument(widget);
                    if (instrument != null) {

                        if (instrument.getInst_type().equals("asobj")) {
                            ids.add(instrument.getValue());
                        }
                    }
                }
            }
        }

        return ids;
    }

    /**
     * Same scan as getDomoWidgetIds, keeping instruments of type "tmsobj".
     */
    @NonNull
    private HashSet<String> getTMSWidgetIds() {
        HashSet<String> ids = new HashSet<String>();

        synchronized (mWidgets) {
            if (mWidgets != null && !mWidgets.isEmpty()) {
                for (ArcaWidget widget : mWidgets) {
                    Instrument instrument = getInstrument(widget);
                    if (instrument != null) {

                        if (instrument.getInst_type().equals("tmsobj")) {
                            ids.add(instrument.getValue());
                        }
                    }
                }
            }
        }

        return ids;
    }

    /**
     * Same scan as getDomoWidgetIds, keeping instruments of type "semobj".
     */
    @NonNull
    private HashSet<String> getSEMWidgetIds() {
        HashSet<String> ids = new HashSet<String>();

        synchronized (mWidgets) {
            if (mWidgets != null && !mWidgets.isEmpty()) {
                for (ArcaWidget widget : mWidgets) {
                    Instrument instrument = getInstrument(widget);
                    if (instrument != null) {

                        if (instrument.getInst_type().equals("semobj")) {
                            ids.add(instrument.getValue());
                        }
                    }
                }
            }
        }

        return ids;
    }

    /**
     * Same scan as getDomoWidgetIds, keeping instruments of type "aisobj".
     */
    @NonNull
    private HashSet<String> getAISWidgetIds() {
        HashSet<String> ids = new HashSet<String>();

        synchronized (mWidgets) {
            if (mWidgets != null && !mWidgets.isEmpty()) {
                for (ArcaWidget widget : mWidgets) {
                    Instrument instrument = getInstrument(widget);
                    if (instrument != null) {

                        if (instrument.getInst_type().equals("aisobj")) {
                            ids.add(instrument.getValue());
                        }
                    }
                }
            }
        }

        return ids;
    }

    @NonNull
    private HashSet<String> getAlarmPrgIds() {
        HashSet<String> ids = new HashSet<String>();

        synchronized (mWidgets)
        {
            if (mWidgets != null && !mWidgets.isEmpty()) {
                for (ArcaWidget widget : mWidgets) {
                    // there could be some alarm_states AND/OR alarm_programs on panel
                    if(widget instanceof AIAlarmStateWidget ||
                            widget instanceof AIProgramWidget )
                    {
                        // Both widget kinds are expected to carry an AIBaseDecorator; each of its
                        // programs adds its alarm unit id, so several programs in one unit add a
                        // single id.
                        for (AlarmProgramID apid : ((AIBaseDecorator)widget.getDecorator()).getPrograms()) {
                            ids.add(apid.alarmUnitID);
                        }
                    }
                }
            }
        }

        return ids;
    }

    /**
     * Resolves the widget's model object and delegates to the Widget overload; a null widget gives
     * null.
     */
    public static Instrument getInstrument(ArcaWidget widget) {
        if (widget == null) {
            return null;
        }
        Widget widgetObject = widget.getWidgetObject();

        return getInstrument(widgetObject);
    }

    /**
     * Return the first associated instrument with a widget.
     * @param widget
     * @return
     */
    public static Instrument getInstrument(Widget widget) {
        if (widget == null) {
            return null;
        }
        try{
            String[] ilist = widget.getIlist();

            if (ilist == null || ilist.length == 0) return null;

            // Only the first entry is used and parsed as an integer id, so an ilist of {"12",
            // "40"} returns instrument 12. A non-numeric entry throws inside the try and is
            // logged, and the method returns null.
            return (Instrument)ObjectStore.get().getObjectById(Instrument.class, Integer.parseInt(ilist[0]));
        }
        catch(Throwable t) {
            ERROR("Exception on getInstrument:"+ widget, t);
            return null;
        }
    }

    /**
     * Returns the instruments in ilist order. It returns null rather than an empty list when the
     * widget or ilist is null or empty, and also when any entry fails to parse, in which case the
     * partial list is discarded.
     */
    public static List<Instrument> getInstruments(Widget widget) {
        if (widget == null) {
            return null;
        }
        try {
            List<Instrument> insts = new ArrayList<>();

            String[] ilist = widget.getIlist();

            if (ilist == null || ilist.length == 0) return null;

            for (String iid : ilist) {
                Instrument inst = (Instrument) ObjectStore.get().getObjectById(Instrument.class, Integer.parseInt(iid));
                insts.add(inst);
            }

            return insts;
        }
        catch(Throwable t) {
            ERROR("Exception on getInstruments :"+ widget, t);
            return null;
        }
    }

    /**
     * Widgets built for this panel; guarded by synchronizing on the list because watch and the id
     * scans run off the UI thread.
     */
    protected List<ArcaWidget> mWidgets = new ArrayList<ArcaWidget>();
    protected BasePanel mOverlayPanel = null;
    protected List<ArcaWidget> mOverlayWidgets = new ArrayList<ArcaWidget>();


    protected float mOverlayAlpha = 1.0f;
    protected boolean mOverlayIsFixed = false;

    /**
     * The scope creation runs on the normal thread and any failure is only logged, so updateView
     * is still posted to the UI thread afterwards. This guarantees interrupts are evaluated after
     * the scope exists.
     */
    private void prepareSettings() {
        ArcaApp.get().postNormalThread(this, new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPanelObject() != null) {
                        ArcaApp.get().getCondEvaluator().createPanelScopeAndInitInterrupt(getPanelObject().getPanelid());
                    }
                }
                catch(Throwable t) {
                    ERROR("Exception on prepareSettings", t);
                }

                ArcaApp.get().getMainUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        });

        // Runs synchronously, before the posted work above has executed.
        prepareCustomBackground();
    }

    /**
     * Global interrupts are evaluated before the panel's local ones.
     */
    protected void updateView() {
        executeGlobalInterrupt();
        executeLocalInterrupt();
    }

    public void executeGlobalInterrupt() {
        ArcaApp.get().getCondEvaluator().evaluateGlobalInterrupts(true);
    }

    public void executeLocalInterrupt() {
        ConditionsEvaluator cond = ArcaApp.get().getCondEvaluator();
        if (mPanelObject == null) return;

        cond.evaluateLocalInterrupts(mPanelObject.getPanelid(), true);
    }

    public void setOverlayFixed(boolean overlayFixed){
        mOverlayIsFixed = overlayFixed;
    }

    public void setOverlayPanel(BasePanel panel) {
        if (mOverlayPanel != null) mOverlayPanel = null;
        else mOverlayPanel = panel;
    }

    public void setOverlayAlpha(float alpha) {
        mOverlayAlpha = alpha;
    }

    /**
     * Shows the panel's back image in the view with id custom_panel_bg when the layout has one.
     */
    private void prepareCustomBackground() {
        if (mRoot == null) return;
        SimpleDraweeView iv = (SimpleDraweeView) mRoot.findViewById(R.id.custom_panel_bg);
        if (iv == null) return;

        // Hidden first, so a panel without a usable back link never shows a previous image.
        iv.setVisibility(View.INVISIBLE);

        if (mPanelObject == null) return;
        String back = mPanelObject.getBack();
        if (back == null) return;

        // The back value is resolved through LinkUtil.getLink, and an empty result leaves the view
        // hidden.
        back = LinkUtil.getLink(back, "");

        if (back.isEmpty()) return;

        // Clears any background drawable before loading the image from the resolved URI.
        iv.setBackground(null);
        iv.setImageURI(back);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Runs before every draw of the root, but acts only when the measured size differs from the
     * stored one. For example, the first pass after inflation measures 1280x720 against -1x-1,
     * stores it and calls onSizeChanged(1280, 720); later passes at the same size do nothing.
     */
    @Override
    public boolean onPreDraw() {
        if (mRoot == null) return true;

        int height = mRoot.getMeasuredHeight();
        int width = mRoot.getMeasuredWidth();

        if (mRootHeight != height || mRootWidth != width) {
            mRootHeight = height;
            mRootWidth = width;

            boolean isLand = ArcaApp.get().isLandscape();
            // On a rotation, a PanelTransactionEvent carrying the panel model is posted only when
            // this panel is the current main panel and that id is non-zero.
            if (mIsLandscape != isLand) {
                if (mPanelObject != null) {
                    int cid = ArcaApp.get().getPanelsManager().getCurrentMainPanelID();
                    if (cid != 0) {
                        if (mPanelObject.getPanelid() == cid) {
                            EventBus.getDefault().post(new PanelTransactionEvent(mPanelObject.getModel()));
                        }
                    }
                }
            }
            // Updated after the comparison so the next size change compares against the
            // orientation seen now.
            mIsLandscape = ArcaApp.get().isLandscape();
            onSizeChanged(width, height);
        }
        // Returning true lets the draw go ahead in every case.
        return true;
    }

    /**
     * This method returns corresponding DefaultButtonWidget
     * that is used for widget leaf (ie GroupWidget)
     * @param widget
     * @return
     */
    protected DefaultButtonWidget getRelatedDefaultButtonWidget(ArcaWidget widget)
    {
        // Finds the DefaultButtonWidget built from the same Widget object as the given widget, or
        // null when there is none.
        if(widget==null) return null;
        synchronized (mWidgets)
        {
            if(mWidgets==null) return null;

            for (ArcaWidget kidget : mWidgets) {
                if(kidget instanceof DefaultButtonWidget){
                    DefaultButtonWidget dbWidget = (DefaultButtonWidget)kidget;
                    // Identity comparison: only the very same Widget instance matches, not an
                    // equal copy.
                    if(dbWidget.getWidgetObject()==widget.getWidgetObject()){
                        return dbWidget;
                    }
                }
            }
        }
        return null;
    }
}
