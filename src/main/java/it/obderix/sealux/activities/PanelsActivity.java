/*
 * Hosts the panel screen: a top bar, a main panel, a footer and an optional popup panel, each a
 * BasePanel fragment in its own container. Panels are built by name through PanelsFactory;
 * swapMainPanel fills the top, footer and main slots in that order and records each current panel
 * with the app's panels manager. Events posted on the EventBus reach the onEventMainThread
 * overloads, which switch panels, show popups, refresh views or restart the activity. One shared
 * mPopupWindow slot holds alert popups: three handlers skip while it is filled, while the power-on
 * and ring-bell alerts replace it. A debug "superman" overlay prints the id of the panel in each
 * slot.
 */
package it.obderix.sealux.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.events.AvTerminalOnLoggedUserUpdate;
import it.obderix.sealux.events.ChangeAreaEvent;
import it.obderix.sealux.events.ChooseAreaEvent;
import it.obderix.sealux.events.CreateScenarioEvent;
import it.obderix.sealux.events.DeckChoosingEvent;
import it.obderix.sealux.events.DefaultFooterEvent;
import it.obderix.sealux.events.EditScenarioEvent;
import it.obderix.sealux.events.NetworkStatusChanged;
import it.obderix.sealux.events.OpenAlertEvent;
import it.obderix.sealux.events.OverlayEvent;
import it.obderix.sealux.events.PanelErrorEvent;
import it.obderix.sealux.events.PanelTransactionEvent;
import it.obderix.sealux.events.PopupEvent;
import it.obderix.sealux.events.PowerOnEvent;
import it.obderix.sealux.events.ReloadPanelsActivityEvent;
import it.obderix.sealux.events.SupermanModeUpdate;
import it.obderix.sealux.events.alarmsystem.AlarmProgramSetResponse;
import it.obderix.sealux.events.refresher.FooterPanelUpdateEvent;
import it.obderix.sealux.events.refresher.MainPanelRefreshEvent;
import it.obderix.sealux.events.refresher.TopPanelRefreshEvent;
import it.obderix.sealux.events.ringbell.RingBellNotificationEvent;
import it.obderix.sealux.events.ringbell.RingBellServerPermissionEvent;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioObserver;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioSubject;
import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.helpers.scripts.ActionPerformer;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Deck;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.DefaultBottomPanel;
import it.obderix.sealux.panels.PanelAudioPlayer;
import it.obderix.sealux.panels.PanelVideoPlayer;
import it.obderix.sealux.panels.area.AreaChoosingPanel;
import it.obderix.sealux.panels.area.DeckChoosingPanel;
import it.obderix.sealux.panels.browse_av.AVPanel;
import it.obderix.sealux.panels.map2d.Map2dPanel;
import it.obderix.sealux.panels.notificationd.NotificationListPanel;
import it.obderix.sealux.panels.ringbell.RingBellServerPermissionPanel;
import it.obderix.sealux.panels.scenario.ScenariosCreateEditBottomView;
import it.obderix.sealux.panels.toplist.TopListPanel;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdConfigGetGS;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.AnimationUtil;
import it.obderix.sealux.utils.PanelsUtils;
import it.obderix.sealux.utils.PowerUtils;
import it.obderix.sealux.utils.StringFormatter;
import it.obderix.sealux.utils.ToastUtils;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scenario subject role lets the scene bottom bar subscribe in onCreate. The popup dismiss
 * listener clears the shared popup slot. The click listener serves both popup close buttons. The
 * touch listener moves the superman overlay.
 */
public class PanelsActivity extends BaseActivity implements CreateEditScenarioSubject, PopupWindow.OnDismissListener, View.OnClickListener, View.OnTouchListener {


        /**
         * Back-stack name used when a player panel is added on top of the main panel, so popping
         * the stack returns to the panel underneath.
         */
        private static final String TAG_PLAYER_FRAGMENT = "tag";

        private TextView tv_area_name;
        private TextView tv_panel_name;

        private static Logger Log;

        static {
            Log = LoggerFactory.getLogger(PanelsActivity.class.getSimpleName());
        }

        /**
         * Writes only when ArcaApp.ENABLE_LOGS_LAYOUT is set. Callers that also check the flag
         * just avoid building the message string; ERROR always logs.
         */
        private static void DEBUG(String message) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                Log.debug(message);
            }
        }

        private static void ERROR(String message) {
            Log.error(message);
        }

        private static void ERROR(String message, Throwable er) {
            Log.error(message, er);
        }

        /**
         * mMainPanel is not only set by swapMainPanel. The deck, area and ring-bell permission
         * screens also set it, even when they go into the popup container, and
         * resumePanelFromBackStack sets it to whatever fragment_container shows after a pop.
         */
        private BasePanel mTopPanel;
        private BasePanel mMainPanel;
        private BasePanel mPopupPanel;
        private BasePanel mBottomPanel;
        /**
         * Looked up in initPopupContainer, so they stay null until the first showPopup. hidePopup
         * returns early when no popup panel is set, before it would touch mPopupBackground.
         */
        private View mPopupBackground;
        private View mButtonClosePopup;
        private ScenariosCreateEditBottomView mCreateSceneView;
        private View mSupermanView;
        private TextView mSupermanTopPanelID;
        private TextView mSupermanMainPanelID;
        private TextView mSupermanPopupPanelID;
        private TextView mSupermanFooterPanelID;

        /**
         * Registered in onCreate only after the client state machine check passes; unregistered
         * first thing in onDestroy.
         */
        public EventBus bus = EventBus.getDefault();

        /**
         * Observers are kept in insertion order and notified in that order. Being a list, an
         * observer added twice is notified twice, and remove drops one occurrence.
         */
        private List<CreateEditScenarioObserver> scenarioObservers = new ArrayList<>();

        /**
         * The ring-bell permission screen also pushes its back-stack entry under TAG_CHOOSE_AREA.
         */
        private static final String TAG_CHOOSE_AREA = "choose_area";
        private static final String TAG_CHOOSE_DECK = "choose_deck";

        /**
         * Clears the recorded panel ids and picks the panel to open. If the client state machine
         * is not running, it reloads and returns; otherwise it registers for events and builds the
         * panel set. Any Throwable, including errors from the layout, ends in reloadPanels.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {

                if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                    DEBUG("Start onCreate");
                }

                setContentView(R.layout.activity_panels);

                tv_area_name = ((TextView) findViewById(R.id.area_name));
                tv_panel_name = ((TextView) findViewById(R.id.panel_name));

                mCreateSceneView = (ScenariosCreateEditBottomView) findViewById(R.id.create_scene_bottom_bar);
                mSupermanView = findViewById(R.id.superman_view);
                mSupermanView.setOnTouchListener(this);
                mSupermanTopPanelID = (TextView) findViewById(R.id.superman_top_id);
                mSupermanMainPanelID = (TextView) findViewById(R.id.superman_main_id);
                mSupermanPopupPanelID = (TextView) findViewById(R.id.superman_popup_id);
                mSupermanFooterPanelID = (TextView) findViewById(R.id.superman_footer_id);
                // All five recorded ids are reset, so the same-id check in initMainPanel cannot
                // match a panel recorded by an earlier activity instance and skip the first main
                // panel here.
                ArcaApp.get().getPanelsManager().setCurrentTopPanelID(null);
                ArcaApp.get().getPanelsManager().setCurrentBottomPanelID(null);
                ArcaApp.get().getPanelsManager().setCurrentPopupPanelID(null);
                ArcaApp.get().getPanelsManager().setCurrentMainPanelID(null);
                ArcaApp.get().getPanelsManager().setCurrentPanelID(null);

                // With extras, the requested panel is also stored in the panels manager. If the
                // state machine check then fails, the stored name survives the reload, and the
                // next instance, started without extras, reads and clears it. An extras bundle
                // without the key stores null.
                String openFragment = null;
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    openFragment = b.getString("openFragment");
                    ArcaApp.get().getPanelsManager().setOpenPanelActivity(openFragment);
                } else {
                    openFragment = ArcaApp.get().getPanelsManager().getOpenPanelActivity();
                    ArcaApp.get().getPanelsManager().setOpenPanelActivity(null);
                }

                // Returning here leaves the activity unregistered from the bus, so none of the
                // event handlers below run for this instance.
                if (!ClientFsm.get().isStarted()) {
                    //we have to quit...
                    reloadPanels();
                    ERROR("End onCreate clientFSM not active");
                    return;
                }

                ArcaApp.get().getPanelsManager().setOpenPanelActivity(null);
                //start panels
                bus.register(this);
                // The bottom bar is subscribed and raised above its sibling containers before the
                // first panels are placed.
                mCreateSceneView.subscribeForCreateEditScenarioSubject(this);
                mCreateSceneView.bringToFront();
                startPanels();

                // Asks the server for the configuration of the terminal currently selected in
                // preferences.
                ProtocolService.sendCommand(null, new PCmdConfigGetGS(PreferenceUtil.getSelectedTerminalId()));

                // Runs two seconds later on the main UI handler. The called method itself does
                // nothing while mRoot is null or no ring-bell event is pending.
                ArcaApp.get().getMainUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndShowRingBellNotificationDialog();
                    }
                }, 2000);
                // The handler is called directly, after startPanels, so the requested panel
                // replaces the home panel that was just shown.
                if (openFragment != null)
                    if (openFragment != null) {
                        onEventMainThread(new PanelTransactionEvent(openFragment));
                    }

                if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                    DEBUG("End onCreate");
                }
            } catch (Throwable e) {
                ERROR("Cannot OpenPanelActivity", e);
                reloadPanels();
            }
        }

        /**
         * A pending user switch opens "settings" and clears the flag, so it applies only once.
         * Otherwise the home panel's model is used. A null home panel leaves mainPanel null, and
         * swapMainPanel then falls back to the settings panel through handlePanelsError.
         */
        private void startPanels() {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start startPanels");
            }
            BasePanel mainPanel = null;
            Panel homePanel = null;
            if (PreferenceUtil.isSwitchingUser()) {
                mainPanel = PanelsFactory.getPanelByName("settings");
                PreferenceUtil.setIsSwitchingUser(false);
            } else {
                homePanel = PanelsUtils.getHomePanel();
                if (homePanel != null) {
                    mainPanel = PanelsFactory.getPanelByName(homePanel.getModel());
                }
            }

            swapMainPanel(mainPanel);

            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End startPanels");
            }
        }

        /**
         * Called on every showPopup, so the click listeners are set again each time. Both the
         * inner and the outer close button route to onClick.
         */
        private void initPopupContainer() {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start initPopupContainer");
            }

            mPopupBackground = findViewById(R.id.popup_panel_background);
            mButtonClosePopup = findViewById(R.id.btn_close);
            mButtonClosePopup.setOnClickListener(this);
            ((Button) findViewById(R.id.btn_close_outer)).setOnClickListener(this);

            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End initPopupContainer");
            }
        }

        /**
         * A failing super.onStart is logged and triggers reloadPanels instead of propagating.
         */
        @Override
        protected void onStart() {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start onStart");
            }

            try {
                super.onStart();
            } catch (Exception er) {
                ERROR("Resume failed, reloading all objects", er);
                reloadPanels();
            }

            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End onStart");
            }
        }

        /**
         * The state machine is checked again because the activity can come back after the client
         * stopped. On success, the area label is refreshed and the top panel redrawn.
         */
        @Override
        protected void onResume() {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start onResume");
            }

            try {
                super.onResume();

                if (!ClientFsm.get().isStarted()) {
                    //we have to quit...
                    reloadPanels();
                    ERROR("End onResume clientFSM not active");
                    return;
                }

                updatePanelArea();
                if (mTopPanel != null) {
                    mTopPanel.invalidate();
                }
            } catch (Exception er) {
                ERROR("Resume failed, reloading all objects", er);
                reloadPanels();
            }
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End onResume");
            }
        }

        /**
         * Reads the preference on each call, so the overlay follows the current superman setting
         * whenever a slot's id text is written or a SupermanModeUpdate arrives.
         */
        private void updateSupermanView() {
            mSupermanView.setVisibility((PreferenceUtil.isSupermanMode()) ? View.VISIBLE : View.GONE);
        }

        /**
         * Writes "label:oid" into the overlay view. Example with masters: label "main", oid 12,
         * masterPages ["a","b"], only "a" resolving to oid 3, gives "main:12 \nassigned-masters:3
         * \n". A panel without a data object prints "generated" for TopListPanel and "null"
         * otherwise.
         */
        void setSupermanPanelID(final TextView view, final String label, BasePanel panel, boolean printMasters) {
            updateSupermanView();
            if (panel != null && panel.getPanelObject() != null) {
                String masters = "";
                if (printMasters) {
                    try {
                        // Master classes are resolved in the area selected in preferences;
                        // unresolved names are skipped. An exception ends the loop but keeps the
                        // ids already collected. An empty result becomes "none".
                        JSONArray jArr = panel.getPanelObject().getSettingsObj().optJSONArray("masterPages");
                        if (jArr != null) {
                            masters = "";
                            for (int i = 0; i < jArr.length(); i++) {
                                Panel masterPanel = ObjectStore.get().getPanelsByClass(jArr.getString(i), PreferenceUtil.getSelectedAreaId());
                                if (masterPanel != null) {
                                    masters += masterPanel.getOid() + " ";
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ERROR("Exception while parsing widgets:", e);
                    }
                    if (masters.isEmpty()) {
                        masters = "none";
                    }
                    view.setText(String.format("%s:%s \nassigned-masters:%s\n", label, Integer.toString(panel.getPanelObject().getOid()), masters));
                } else {
                    view.setText(String.format("%s:%s\n", label, Integer.toString(panel.getPanelObject().getOid())));
                }
            } else {
                view.setText(String.format("%s:%s\n", label, panel != null ? (panel instanceof TopListPanel ? "generated" : "null") : "null"));
            }
        }

        /**
         * Without a data object, only a NotificationListPanel is accepted, and then only the main
         * slot changes: the top and footer setup below read the panel object and cannot run
         * without it. Every other null case goes to the settings fallback.
         */
        private void swapMainPanel(BasePanel panel) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start swapMainPanel: "+panel);
            }
            if (panel == null) {
                handlePanelsError();
                return;
            }

            if (panel.getPanelObject() == null) {
                if (panel instanceof NotificationListPanel) {
                    initMainPanel(panel);
                } else {
                    //generic
                    handlePanelsError();
                }
                return;
            }
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Swapping panel " + panel.getShortDesc());
            }

            // Any shown popup is removed and the back stack is queued for clearing before the new
            // set goes in. Then the full-screen flag sets the visibility of the top, footer and
            // title containers.
            hidePopup();
            checkFullViewStylePanel(panel);

            initTopPanel(panel);
            initBottomPanel(panel);
            initMainPanel(panel);

            panel.getPanelObject().isPowerOn();
            updatePanelArea();
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End swapMainPanel: "+panel);
            }

        }

        /**
         * Takes the top model from the panel object; when it is null, it uses the top-level menu
         * panel's model, or "" when there is none. The fragment is replaced only when either side
         * lacks a model or the two models differ. Example: current top model "menu" and requested
         * "menu" keep the existing fragment, and the overlay text is not rewritten.
         */
        private void initTopPanel(BasePanel panel) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start initTopPanel: "+panel);
            }

            String topModel = panel.getPanelObject().getTopPanelModel();
            Panel po = null;
            if (topModel == null) {
                po = PanelsFactory.getTopLevelMenuPanelObject();
                topModel = po == null ? "" : po.getModel();
            }
            BasePanel topPanel = PanelsFactory.getPanelByName(topModel, true, false);

            if ((mTopPanel == null || mTopPanel.getPanelObject() == null ||
                    mTopPanel.getPanelObject().getModel() == null) ||
                    (topPanel == null || topPanel.getPanelObject() == null ||
                            topPanel.getPanelObject().getModel() == null) ||
                    (!mTopPanel.getPanelObject().getModel().equals(topPanel.getPanelObject().getModel()))) {
                //make the swap

                ArcaApp.get().getPanelsManager().setCurrentTopPanelID(topPanel);
                mTopPanel = topPanel;
                setSupermanPanelID(mSupermanTopPanelID, "top", mTopPanel, false);
                replaceFragment(R.id.top_panel, mTopPanel, true);
            }

            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End initTopPanel: "+panel);
            }
        }

        /**
         * Returns at once when the panel's id equals the recorded current main id, leaving title
         * and fragments unchanged. A player panel is added on top of the container under
         * TAG_PLAYER_FRAGMENT rather than replacing it. If a player is already showing, the
         * request closes that player instead of stacking a second one.
         */
        private void initMainPanel(BasePanel panel) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start initMainPanel: "+panel);
            }

            if ((panel != null) && (panel.getPanelObject() != null) && ((ArcaApp.get().getPanelsManager().getCurrentMainPanelID()) == (panel.getPanelObject().getPanelid()))) {
                return;
            }
            // display panel name
            if (panel != null && panel.getPanelObject() != null) {
                // The title is set asynchronously once the translation callback runs.
                ArcaApp.get().getI18NManager().getPanelString(panel.getPanelObject(), new OnTranslate(this) {
                    @Override
                    public void translated(String translatedString) {
                        setPanelName(translatedString);
                    }
                });
            }

            if (isPlayerPanel(panel)) {
                if (isPlayerPanel(mMainPanel)) {
                    closePlayer();
                } else {
                    mMainPanel = panel;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.fragment_container, panel);
                    ft.addToBackStack(TAG_PLAYER_FRAGMENT);
                    ft.commit();

                }
            } else {
                mMainPanel = panel;
                // A full-screen panel is not pushed on the back stack. A panel without a data
                // object is pushed.
                boolean addedToBackStack  = false;
                if (mMainPanel != null && mMainPanel.getPanelObject() != null) {
                    addedToBackStack = !mMainPanel.getPanelObject().isFullScreenMode();
                } else {
                    addedToBackStack = true;
                }

                replaceFragment(R.id.fragment_container, mMainPanel, addedToBackStack);
            }
            // Recorded after either branch from mMainPanel. After closePlayer, that is the panel
            // found in fragment_container, not the panel passed in.
            ArcaApp.get().getPanelsManager().setCurrentMainPanelID(mMainPanel);
            ArcaApp.get().getPanelsManager().setCurrentPanelID(mMainPanel);
            setSupermanPanelID(mSupermanMainPanelID, "main", mMainPanel, true);

            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End initMainPanel: "+panel);
            }

        }

        /**
         * instanceof is false for null, so a null main panel counts as not a player.
         */
        private boolean isPlayerPanel(BasePanel panel) {
            return panel instanceof PanelAudioPlayer || panel instanceof PanelVideoPlayer;
        }

        /**
         * The footer model comes from the panel's "footer" setting and is built with the footer
         * flags. A DefaultBottomPanel result, a missing key or a JSON error all fall back to the
         * "browse_av" panel. Unlike the top bar, the footer fragment is replaced on every call,
         * even when the model is unchanged.
         */
        private void initBottomPanel(BasePanel panel) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Start initBottomPanel: "+panel);
            }

            checkFullViewStylePanel(panel);

            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Now trying to inflate footer");
            }

            BasePanel footerPanel = null;
            JSONObject settings = null;
            String footerModel = null;
            try {
                settings = panel.getPanelObject().getSettingsObj();
                if (settings.has("footer")) {
                    footerModel = settings.getString("footer");
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                        DEBUG("panel's settings have footer property : " + footerModel);
                    }
                    footerPanel = PanelsFactory.getPanelByName(footerModel, false, true);
                    if (footerPanel instanceof DefaultBottomPanel) {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                            DEBUG("but have no corresponding model. inflating AVPanel");
                        }
                        footerPanel = getBottomAVPanel();
                    } else {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                            DEBUG("all went ok. found panel :" + footerPanel.getShortDesc());
                        }
                    }
                } else {
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                        DEBUG("panel's settings has NO footer property. inflating AVPanel.");
                    }
                    footerPanel = getBottomAVPanel();
                }
            } catch (JSONException e) {
                ERROR("settings parsing error. inflating AVPanel.", e);
                footerPanel = getBottomAVPanel();
            }

            //inflate bottom panel
            Bundle bundle = footerPanel.getArguments();
            if (footerPanel instanceof AVPanel) {
                bundle.putInt("item_layout_id_arg", R.layout.fragment_avpanel_bottom_content);
            } else if (footerPanel instanceof Map2dPanel) {
                bundle.putInt("item_layout_id_arg", R.layout.fragment_map2d);
            }
            footerPanel.setArguments(bundle);
            mBottomPanel = footerPanel;
            setSupermanPanelID(mSupermanFooterPanelID, "footer", mBottomPanel, true);

            replaceFragment(R.id.bottom_bar, mBottomPanel, true);
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("End initBottomPanel: "+panel);
            }
        }

        /**
         * Passes !isFullScreenMode to VisibilityUtil for the footer, top panel and title row, so
         * the three follow the panel's full-screen flag together. The panel must have a data
         * object.
         */
        private boolean checkFullViewStylePanel(BasePanel panel){
            boolean isFullScreenPanel = panel.getPanelObject().isFullScreenMode();
            VisibilityUtil.gone(findViewById(R.id.bottom_bar)).orVisibleIf(!isFullScreenPanel);
            VisibilityUtil.gone(findViewById(R.id.top_panel)).orVisibleIf(!isFullScreenPanel);
            VisibilityUtil.gone(findViewById(R.id.rl_fragment_title)).orVisibleIf(!isFullScreenPanel);
            return isFullScreenPanel;
        }

        /**
         * The fallback footer, built by name with the same flags as other footers.
         */
        private BasePanel getBottomAVPanel() {
            return PanelsFactory.getPanelByName("browse_av", false, true);
        }

        /**
         * Pops the back stack and re-reads the main container, which is how a player added in
         * initMainPanel is left.
         */
        private void closePlayer() {
            resumePanelFromBackStack();
        }

        /**
         * A player is closed through closePlayer so mMainPanel is re-read from the container. The
         * default back handling would pop the stack but leave mMainPanel pointing at the player.
         */
        @Override
        public void onBackPressed() {
            if (isPlayerPanel(mMainPanel)) {
                closePlayer();
            } else {
                super.onBackPressed();
            }
        }

        /**
         * Unregisters from the bus first, so no handler runs against the fields nulled below.
         * Detaches the scene bar and drops all scene observers.
         */
        @Override
        public void onDestroy() {
            bus.unregister(this);
            scenarioObservers.clear();
            mTopPanel = null;
            mPopupPanel = null;
            mBottomPanel = null;
            mMainPanel = null;
            mCreateSceneView.deinit();
            mCreateSceneView = null;
            mButtonClosePopup = null;
            mPopupBackground = null;
            tv_area_name = null;
            tv_panel_name = null;
            super.onDestroy();
        }

        public void onEventMainThread(SupermanModeUpdate event) {
            updateSupermanView();
        }

        /**
         * Puts a fresh DefaultBottomPanel in the footer without updating the overlay text or the
         * footer id held by the panels manager.
         */
        public void onEventMainThread(DefaultFooterEvent event) {
            mBottomPanel = new DefaultBottomPanel();
            replaceFragment(R.id.bottom_bar, mBottomPanel, true);
        }

        public void onEventMainThread(PopupEvent event) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Popup : " + event.getPanel());
            }
            showPopup(event.getPanel());
        }

        /**
         * The area id arrives as a string. Example: "7" selects area 7, marks the area as switched
         * and reloads. A non-numeric id throws NumberFormatException, which is caught, so neither
         * the area nor the panels change.
         */
        public void onEventMainThread(ChangeAreaEvent event) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Change area : " + event.getAreaID());
            }
            try {

                PreferenceUtil.setSelectedArea(Integer.parseInt(event.getAreaID()));
                PreferenceUtil.setAreaSwitchedState(true);

                reloadPanels();

            } catch (Throwable e) {
                ERROR("Exception on PanelsActivity", e);
            }
        }

        /**
         * Builds the overlay panel by name and hands it, with the fixed flag and alpha, to the
         * current main panel, then redraws it. A main panel must be set.
         */
        public void onEventMainThread(OverlayEvent event) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("Overlay : " + event.getPanel() + " isFixed: " + event.isFixed() + " alpha:" + event.getAlpha());
            }
            String panel = event.getPanel();
            boolean fixed = event.isFixed();
            float alpha = event.getAlpha();
            BasePanel overlayPanel = PanelsFactory.getPanelByName(panel);
            mMainPanel.setOverlayFixed(fixed);
            mMainPanel.setOverlayPanel(overlayPanel);
            mMainPanel.setOverlayAlpha(alpha);
            mMainPanel.invalidate();
        }


        /**
         * when an alarm profile is set, shows a popup with proper title and message.
         *
         * @param alarmProfileEvent
         */
        public void onEventMainThread(AlarmProgramSetResponse alarmProfileEvent) {
            // Shown only when the popup slot is empty, so a response arriving while another popup
            // is open gets no popup. Success uses a generic title with an activation or
            // deactivation message; failure picks the title by direction and the message by error
            // code.
            if (mPopupWindow == null) {
                String title = "";
                String message = "";
                if (alarmProfileEvent.isSuccess()) {
                    title = this.getString(R.string.playlist_action_alert_title);
                    message = alarmProfileEvent.isActivation() ? this.getString(R.string.alarm_profiles_activation_ok) : this.getString(R.string.alarm_profiles_deactivation_ok);
                } else {
                    title = alarmProfileEvent.isActivation() ? this.getString(R.string.alarm_profiles_activation_ko) : this.getString(R.string.alarm_profiles_deactivation_ko);
                    // Codes 19000 to 19005 each have their own string; any other code reuses the
                    // 19000 string.
                    switch (alarmProfileEvent.getErrCode()) {
                        case 19000:
                            message = this.getString(R.string.alarm_profile_error_19000);
                            break;
                        case 19001:
                            message = this.getString(R.string.alarm_profile_error_19001);
                            break;
                        case 19002:
                            message = this.getString(R.string.alarm_profile_error_19002);
                            break;
                        case 19003:
                            message = this.getString(R.string.alarm_profile_error_19003);
                            break;
                        case 19004:
                            message = this.getString(R.string.alarm_profile_error_19004);
                            break;
                        case 19005:
                            message = this.getString(R.string.alarm_profile_error_19005);
                            break;
                        default:
                            message = this.getString(R.string.alarm_profile_error_19000);
                            break;
                    }
                }

                // Both buttons dismiss the window and empty the slot, so the next alert can be
                // shown.
                TextPopup popup = TextPopup.newInstance(title, message, null, null, 1, R.string.generic_user_ack, -1, -1, new TextPopupListener() {
                    @Override
                    public void onOK(View parent, String feedbackTxt, int requestStatus) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }

                    @Override
                    public void onCancel(View parent) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                });

                // The transparent background drawable lets outside touches close the window. The
                // dismiss listener then empties the slot. The window is centred on the main
                // panel's view, so a main panel with a view is needed.
                mPopupWindow = new PopupWindow(popup.createView(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.showAtLocation(mMainPanel.getView(), Gravity.CENTER, 0, 0);
                mPopupWindow.setOnDismissListener(this);
            }

        }

        /**
         * The message tells apart a selected terminal (id other than -1) from none selected. Only
         * OK marks the terminal as acknowledged-disconnected; cancel just closes.
         */
        public void onEventMainThread(AvTerminalDisconnected event) {
            if (mPopupWindow == null) {
                String title = this.getString(R.string.avterm_not_connected_title);
                String message = "";
                String errMessage = "";
                if (PreferenceUtil.getSelectedAVTerminalId() != -1) {
                    errMessage = this.getString(R.string.avterm_not_connected_message);
                } else {
                    errMessage = this.getString(R.string.avterm_not_connected_not_found);
                }
                message = errMessage;

                TextPopup popup = TextPopup.newInstance(title, message, null, null, 1, R.string.generic_user_ack, -1, -1, new TextPopupListener() {
                    @Override
                    public void onOK(View parent, String feedbackTxt, int requestStatus) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                        // The terminal is looked up by the ObjectStore selection, not the
                        // preference id checked above.
                        int terminalId = ObjectStore.get().getSelectedAVTerminal();
                        AVTerminal terminal = ObjectStore.get().getAVTerminalById(terminalId);
                        if (terminal != null) {
                            terminal.setAckedAVDisconnected(true);
                        }
                    }

                    @Override
                    public void onCancel(View parent) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                });

                mPopupWindow = new PopupWindow(popup.createView(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.showAtLocation(mMainPanel.getView(), Gravity.CENTER, 0, 0);
                mPopupWindow.setOnDismissListener(this);
            }
        }

        /**
         * Refreshes the area label, which switches to the red retrying text while the protocol
         * service reports a disconnection.
         */
        public void onEventMainThread(NetworkStatusChanged event) {
            updatePanelArea();
        }

        /**
         * The popup panel replaces whatever is in the popup container and is not pushed on the
         * back stack. Back does not close it; the close buttons and hidePopup do. Its ids are
         * recorded as both the popup and the current panel.
         */
        public void showPopup(String model) {
            initPopupContainer();
            BasePanel panel = PanelsFactory.getPanelByName(model);
            panel.isPopup = true;
            mPopupPanel = panel;
            ArcaApp.get().getPanelsManager().setCurrentPopupPanelID(mPopupPanel);
            ArcaApp.get().getPanelsManager().setCurrentPanelID(mPopupPanel);
            setSupermanPanelID(mSupermanPopupPanelID, "popup", mPopupPanel, true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.popup_panel_container, panel);
            ft.commit();
            AnimationUtil.showPopup(mPopupBackground);
        }

        /**
         * Does nothing when no popup panel is set. Otherwise it removes the fragment, clears the
         * popup id and animates the background away.
         */
        private void hidePopup() {
            if (mPopupPanel == null) {
                return;
            }

            mPopupPanel.isPopup = false;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(mPopupPanel);
            ft.commit();
            mPopupPanel = null;

            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues a pop, so the count stays fixed during the loop. One pop is
            // queued per entry, clearing the whole stack, including player and chooser entries.
            // mMainPanel is not re-read here.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }

            ArcaApp.get().getPanelsManager().setCurrentPopupPanelID(null);
            AnimationUtil.hidePopup(mPopupBackground);

        }

        /**
         * When the area's terminal reports getplaying other than "true" (any case) while a player
         * is the main panel, the player is closed and the footer refreshed. Example: "false" with
         * a video player open closes it. In every other case the main panel, if any, is refreshed.
         */
        public void onEventMainThread(MainPanelRefreshEvent event) {
            AVTerminal terminal = getAVTerminal();
            if (terminal != null && !terminal.getGetplaying().equalsIgnoreCase(Boolean.TRUE.toString()) && isPlayerPanel(mMainPanel)) {
                closePlayer();
                mBottomPanel.tryInvalidate();
            } else if (mMainPanel != null) {
                mMainPanel.tryInvalidate();
            }
        }

        /**
         * Uses the ObjectStore's selected terminal and area; the result may be null.
         */
        private AVTerminal getAVTerminal() {
            int terminalId = ObjectStore.get().getSelectedAVTerminal();
            int areaId = ObjectStore.get().getSelectedAreaId();
            return ObjectStore.get().getAVTerminalByAreaId(terminalId, areaId);
        }

        /**
         * Both refresh handlers ignore the event when their slot is empty.
         */
        public void onEventMainThread(FooterPanelUpdateEvent event) {
            if (mBottomPanel != null) mBottomPanel.update();
        }

        public void onEventMainThread(TopPanelRefreshEvent event) {
            if (mTopPanel != null) {
                mTopPanel.invalidate();
            }
        }


        /**
         * Swaps by panel name, then sets the title from the panel with that class in the selected
         * area. The title is set even when initMainPanel returned early because that panel was
         * already current.
         */
        public void onEventMainThread(PanelTransactionEvent event) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                DEBUG("swap : " + event.getPanel());
            }
            swapMainPanel(PanelsFactory.getPanelByName(event.getPanel()));
            final Panel panel = ObjectStore.get().getPanelsByClass(event.getPanel(), ObjectStore.get().getSelectedAreaId());
            ArcaApp.get().getI18NManager().getPanelString(panel, new OnTranslate(this) {
                @Override
                public void translated(String translatedString) {
                    setPanelName(translatedString);
                }
            });
        }

        /**
         * A new scenario is signalled with sid -1, which clears the scene device map on ENTER.
         */
        public void onEventMainThread(CreateScenarioEvent event) {
            notifySceneObservers(event.mode, event.getSceneName(), -1);
        }

        public void onEventMainThread(EditScenarioEvent event) {
            notifySceneObservers(event.mode, event.getSceneName(), event.getSceneSid());
        }

        /**
         * Leaving any of the three chooser screens pops the top back-stack entry and re-reads the
         * main container.
         */
        public void onEventMainThread(ChooseAreaEvent event) {
            if (event.enterChooseAreaPanel) {
                showChooseAreaFragment(event.deck, event.isPopup);
            } else {
                hideLastFragment();
            }
        }

        public void onEventMainThread(DeckChoosingEvent event) {
            if (event.enterChoosingDeck) {
                showChooseDeckFragment(event.isPopup);
            } else {
                hideLastFragment();
            }
        }

        public void onEventMainThread(RingBellServerPermissionEvent event) {
            if (event.show) {
                showRingBellServerPermissionFragment(event.isPopup);
            } else {
                hideLastFragment();
            }
        }

        /**
         * Does nothing without a "commands.Power" widget. The "power-on-action" array runs through
         * ActionPerformer. A JSON error there is only printed, and the popup step below still
         * runs; the popup is shown only for power-on.
         */
        public void onEventMainThread(PowerOnEvent event) {
            Widget power = ObjectStore.get().getWidgetsByClass("commands.Power");
            if (power == null) {
                return;
            }

            try {
                JSONObject jsonSettings = new JSONObject(StringFormatter.stringEscaper(power.getSettings()));
                JSONArray actionsArray = jsonSettings.getJSONArray("power-on-action");
                ActionPerformer actionPerformer = new ActionPerformer(actionsArray);
                actionPerformer.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean isOn = event.isPowerOn();
            if (isOn) {
                // This replaces the popup slot directly, without the empty-slot check the other
                // popups use.
                // anchored to the activity's root: the new main panel has no view before its
                // fragment is committed
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // Built from the widget's raw settings with the "waitingOnPowerOn" key; its
                // callback empties the slot.
                mPopupWindow = PowerUtils.prepareAndShowAlertDialog(mRoot, this, power.getSettings(), "waitingOnPowerOn", new Runnable() {
                    @Override
                    public void run() {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                });
            }
        }

        /**
         * Falls back to the settings panel in the main slot; top and footer stay as they are.
         */
        public void onEventMainThread(PanelErrorEvent event) {
            handlePanelsError();
        }

        public void onEventMainThread(RingBellNotificationEvent event) {
            checkAndShowRingBellNotificationDialog();
        }

        /**
         * Needs a pending ring-bell event and a root view. The button ids depend on the messages.
         * One message needing ack gives ack-now and see-later. One message without ack gives -1
         * and the generic ack. Several messages give see-now and the generic ack.
         */
        private void checkAndShowRingBellNotificationDialog() {

            final RingBellNotificationEvent currentEvent = ArcaApp.get().getRingBellServerManager().getLastEvent();
            if (currentEvent != null && mRoot != null) {

                final List<RingBellMessage> messages = currentEvent.getMessages();
                final String title = currentEvent.getTitle();
                final String body = currentEvent.getDescription();
                final boolean isSingleMessage = (currentEvent.getMessages().size() == 1);
                final boolean enableSeeNow = isSingleMessage && messages.get(0).isRequiresAck();

                TextPopup popup = TextPopup.newInstance(title, body, null, null, 1, (isSingleMessage ? (enableSeeNow ? R.string.rb2_service_ack_now : -1) : R.string.rb2_service_see_now), (enableSeeNow ? R.string.rb2_service_see_later : R.string.generic_user_ack), 2,

                        new TextPopupListener() {
                            @Override
                            public void onOK(View parent, String txt, int option) {
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                mPopupWindow = null;
                                // OK reads the manager's latest event, clears the later and shown
                                // flags on all its messages, then resets the pending event. With
                                // one message, that message's state is updated; with several, the
                                // "rb2_service" panel is opened through the bus.
                                RingBellNotificationEvent event = ArcaApp.get().getRingBellServerManager().getLastEvent();
                                if (event != null) {
                                    for (RingBellMessage message : event.getMessages()) {
                                        message.setNotifyLater(false);
                                        message.setShown(false);
                                    }
                                    if (event.getMessages().size() == 1) {
                                        // The message comes from the list captured when the popup
                                        // was built, not from the event just read.
                                        RingBellMessage message = messages.get(0);
                                        ArcaApp.get().getRingBellServerManager().updateState(message.getIdentifier(), 2, message.isOriginVisible());
                                    } else {
                                        EventBus.getDefault().post(new PanelTransactionEvent("rb2_service"));
                                    }
                                }
                                ArcaApp.get().getRingBellServerManager().resetNotificationEvent();
                            }

                            @Override
                            public void onCancel(View parent) {
                                // Cancel marks every message of the captured event for later
                                // notification before resetting the pending event.
                                for (RingBellMessage message : currentEvent.getMessages()) {
                                    message.setNotifyLater(true);
                                }
                                ArcaApp.get().getRingBellServerManager().resetNotificationEvent();

                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                mPopupWindow = null;
                            }
                        });
                // Any open alert is dismissed and replaced, so this popup takes the slot even when
                // it is filled. It is centred on mRoot rather than on the main panel.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                mPopupWindow = null;
                mPopupWindow = new PopupWindow(popup.createView(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
                mPopupWindow.setOnDismissListener(this);
            }
        }

        /**
         * Only the main slot is replaced. The settings panel is initialised directly, so the
         * popup, top bar and footer keep their current fragments.
         */
        private void handlePanelsError() {
            ERROR("Cannot show selected panel!!!!");
            initMainPanel(PanelsFactory.getPanelByName("settings"));
        }

        /**
         * Slides the deck chooser into the main or popup container and pushes it under
         * TAG_CHOOSE_DECK, so hideLastFragment can pop it. mMainPanel points at the chooser in
         * both cases.
         */
        public void showChooseDeckFragment(boolean isPopup) {
            BasePanel chooseDeckFragment = DeckChoosingPanel.newInstance();
            chooseDeckFragment.isPopup = isPopup;
            mMainPanel = chooseDeckFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            if (!isPopup) {
                ft.replace(R.id.fragment_container, chooseDeckFragment);
            } else {
                ft.replace(R.id.popup_panel_container, chooseDeckFragment);
            }
            ft.addToBackStack(TAG_CHOOSE_DECK);
            ft.commit();
        }

        /**
         * Same flow as the deck chooser, carrying the chosen deck and pushed under
         * TAG_CHOOSE_AREA.
         */
        public void showChooseAreaFragment(Deck deck, boolean isPopup) {
            BasePanel chooseAreaFragment = AreaChoosingPanel.newInstance(deck);
            chooseAreaFragment.isPopup = isPopup;
            mMainPanel = chooseAreaFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            if (!isPopup) {
                ft.replace(R.id.fragment_container, chooseAreaFragment);
            } else {
                ft.replace(R.id.popup_panel_container, chooseAreaFragment);
            }
            ft.addToBackStack(TAG_CHOOSE_AREA);
            ft.commit();
        }

        /**
         * Same flow again for the ring-bell permission screen, reusing the area back-stack name.
         */
        public void showRingBellServerPermissionFragment(boolean isPopup) {
            BasePanel chooseAreaFragment = RingBellServerPermissionPanel.newInstance();
            chooseAreaFragment.isPopup = isPopup;
            mMainPanel = chooseAreaFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            if (!isPopup) {
                ft.replace(R.id.fragment_container, chooseAreaFragment);
            } else {
                ft.replace(R.id.popup_panel_container, chooseAreaFragment);
            }
            ft.addToBackStack(TAG_CHOOSE_AREA);
            ft.commit();
        }

        public void hideLastFragment() {
            resumePanelFromBackStack();
        }

        /**
         * The pop runs immediately, so the panel read afterwards is the one now shown in the main
         * container. With an empty stack nothing is popped and the current panel is kept.
         */
        private void resumePanelFromBackStack() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStackImmediate();
            BasePanel panel = (BasePanel) fragmentManager.findFragmentById(R.id.fragment_container);

            mMainPanel = panel;
        }

        /**
         * Posting to the main UI handler lets translation callbacks call this from any thread. The
         * null check covers a posted runnable that runs after onDestroy has cleared the view
         * field.
         */
        private void setAreaName(final String areaName, final int color) {
            ArcaApp.get().getMainUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tv_area_name != null) {
                        tv_area_name.setText(areaName);
                        tv_area_name.setTextColor(color);
                    }
                }
            });
        }


        /**
         * Posted like setAreaName, with the same null check against a cleared view.
         */
        public void setPanelName(final String panelName) {
            ArcaApp.get().getMainUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tv_panel_name != null) {
                        tv_panel_name.setText(panelName);
                    }
                }
            });
        }

        @Override
        public void addObserver(CreateEditScenarioObserver observer) {
            scenarioObservers.add(observer);
        }

        @Override
        public void removeObserver(CreateEditScenarioObserver observer) {
            scenarioObservers.remove(observer);
        }

        /**
         * The mode is stored in the scenario context before observers are notified, so they can
         * read it. ENTER with sid -1 starts from an empty device map; any other sid asks the
         * protocol service for that scene's definition. EXIT clears the map; SAVE forwards the
         * name.
         */
        @Override
        public void notifySceneObservers(SceneCreationMode mode, String sceneName, int scenarioSid) {
            ArcaApp.get().getScenarioContext().setSceneCreationMode(mode);
            switch (mode) {
                case SAVE:
                    for (CreateEditScenarioObserver observer : scenarioObservers) {
                        observer.OnSaveScenario(sceneName);
                    }
                    break;
                case ENTER:
                    if (scenarioSid == -1) {
                        SceneDevicesMap.get().clear();
                    } else {
                        ProtocolService.scenarioGetDefinition(null, scenarioSid);
                    }

                    for (CreateEditScenarioObserver observer : scenarioObservers) {
                        observer.OnEnterScenarioCreateEdit(scenarioSid);
                    }
                    break;
                case EXIT:
                    SceneDevicesMap.get().clear();
                    for (CreateEditScenarioObserver observer : scenarioObservers) {
                        observer.OnExitScenarioCreateEdit();
                    }
                    break;
            }
        }

        /**
         * While disconnected, the label shows the retrying text in red. Otherwise the selected
         * area's translated name is shown in white once the callback runs, or an empty label when
         * the area is not found.
         */
        private void updatePanelArea() {
            if (ProtocolService.isDisconnected()) {
                setAreaName(getString(R.string.connection_view_retrying), Color.RED);
            } else {
                Area area = ObjectStore.get().getAreaById(ObjectStore.get().getSelectedAreaId());
                if (area != null) {
                    ArcaApp.get().getI18NManager().getAreaString(area, new OnTranslate(this) {
                        @Override
                        public void translated(String translatedString) {
                            setAreaName(translatedString, Color.WHITE);
                        }
                    });
                } else {
                    setAreaName("", Color.WHITE);
                }
            }
        }

        /**
         * Runs however a popup window closes, including outside touches. Dismissing a window that
         * is no longer showing does nothing, and emptying the slot lets the null checks in the
         * alert handlers pass again.
         */
        @Override
        public void onDismiss() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }

        /**
         * Both close buttons hide the popup and make the main panel the current panel again.
         */
        @Override
        public void onClick(View view) {
            hidePopup();
            ArcaApp.get().getPanelsManager().setCurrentPanelID(mMainPanel);
        }

        public void onEventMainThread(OpenAlertEvent event) {
            if (mPopupWindow == null) {
                String title = event.title;
                String message = event.message;
                String btnLabel = event.dismissTxt;
                // The event gives seconds and the dialog takes milliseconds. Example: 5 becomes
                // 5000. The alert is shown only while the slot is empty.
                int autoDismissTime = event.autoDismissTime * 1000;
                mPopupWindow = PowerUtils.prepareAndShowAlertDialog(mRoot, mRoot.getContext(), title, message, btnLabel, autoDismissTime, new Runnable() {
                    @Override
                    public void run() {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                });
            }
        }

        public void onEventMainThread(ReloadPanelsActivityEvent event) {
            Intent i = new Intent(PanelsActivity.this, PanelsActivity.class);
            i.putExtra("openFragment", event.getPanelName());
            // CLEAR_TASK with NEW_TASK clears the current task, so this instance goes away. The
            // new instance's onCreate reads the "openFragment" extra and opens that panel.
            startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }


        public void onEventMainThread(AvTerminalOnLoggedUserUpdate event) {
            AVTerminal terminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
            String message = "";
            if (terminal != null) {
                String loggeduser = terminal.getLoggeduser();
                // A null, empty or "*" user, or no terminal at all, gives the anonymous feedback;
                // any other value is shown by name.
                if (loggeduser == null || loggeduser.isEmpty() || loggeduser.equals("*")) {
                    message = (getString(R.string.avterm_auth_feedback_anonymous));
                } else {
                    message = (getString(R.string.avterm_auth_feedback_user, loggeduser));
                }
            } else {
                message = (getString(R.string.avterm_auth_feedback_anonymous));
            }
            ToastUtils.showSimpleToast(message);
        }

        /**
         * The height, in pixels, is written into the top container's layout params and applied
         * again so the layout picks it up.
         */
        public void changeTopPanelHeight(int height) {
            FrameLayout topFrameLayout = (FrameLayout) findViewById(R.id.top_panel);
            ViewGroup.LayoutParams params = topFrameLayout.getLayoutParams();
            params.height = height;
            topFrameLayout.setLayoutParams(params);
        }

        /**
         * Each ACTION_UP moves the overlay between the left edge and the right edge. Example: a
         * 1280-wide container and a 300-wide overlay toggle leftMargin between 0 and 980.
         * Returning true consumes ACTION_DOWN too, which is needed for the ACTION_UP to be
         * delivered.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ConstraintLayout.LayoutParams superLayParams = (ConstraintLayout.LayoutParams) mSupermanView.getLayoutParams();
            View mainContainer = findViewById(R.id.fragment_container);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mainContainer.getLayoutParams();

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // do nothing
                    break;
                case MotionEvent.ACTION_UP:
                    if (superLayParams.leftMargin == 0) {
                        superLayParams.leftMargin = mainContainer.getWidth() - mSupermanView.getWidth();
                    } else {
                        superLayParams.leftMargin = 0;
                    }
                    mSupermanView.setLayoutParams(superLayParams);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Returns null without a footer, and the footer's view must exist. The y value is the
         * window position minus the status and navigation bar heights. Example: 1000 - 48 - 96 =
         * 856.
         */
        public Point getBottomPanelLocation() {
            Point location = null;
            if (mBottomPanel != null) {
                int[] locationParams = new int[2];
                location = new Point();
                mBottomPanel.getView().getLocationInWindow(locationParams);
                // Getting rid of status bar and navigation bar height from y-coordinate
                int mStatusBarHeight = Utils.getStatusBarHeight(mBottomPanel.getContext());
                Utils.getActionBarHeight(mBottomPanel.getContext());
                int mNavigationBarHeight = Utils.getNavigationBarHeight(mBottomPanel.getContext());
                location.x = locationParams[0];
                location.y = locationParams[1] - mStatusBarHeight - mNavigationBarHeight;
            }

            return location;
        }

        /**
         * The footer_height dimension in pixels, truncated to int; 0 when no footer is set.
         */
        public int getFooterHeight() {
            if (mBottomPanel != null) {
                return (int) mBottomPanel.getResources().getDimension(R.dimen.footer_height);
            }
            return 0;
        }
}
