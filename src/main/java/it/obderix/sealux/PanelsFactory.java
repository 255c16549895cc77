/*
 * Turns panel names or numeric screen ids into BasePanel instances for the panel slots. It picks
 * the panel class from the panel's required capabilities first, then from name prefixes, and
 * otherwise falls back to map, top-list or default bottom panels. init() loads the panel
 * descriptions for the selected area from ObjectStore into shared static lists on first use, and
 * getPanelObject resolves a name against them, swapping in a rotated variant that fits the current
 * orientation. Built panels go into a 30-entry LRU cache keyed by name, slot and orientation, and
 * two memo maps store per-name answers. cleanPanels() drops all of this, so the next call reloads.
 */
package it.obderix.sealux;

import android.util.LruCache;

import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluatorSimple;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.PanelList;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.DefaultBottomPanel;
import it.obderix.sealux.panels.alarmprofiles.AlarmProfilesPanel;
import it.obderix.sealux.panels.browse_av.AVPanel;
import it.obderix.sealux.panels.map2d.Map2dPanel;
import it.obderix.sealux.panels.notificationd.NotificationListPanel;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.panels.ringbell.RingBellClientPanel;
import it.obderix.sealux.panels.ringbell.RingBellServerPanel;
import it.obderix.sealux.panels.scenario.ScenariosPanel;
import it.obderix.sealux.panels.settings.SettingsPanel;
import it.obderix.sealux.panels.toplist.TopListPanel;
import it.obderix.sealux.utils.StringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelsFactory {

    private static Logger Log = LoggerFactory.getLogger(PanelsFactory.class.getSimpleName());

    // Panels models
    public static final String PANEL_PROVIDED = "provided";
    public static final String PANEL_MEDIA_WALL_PLATE_ = "mediabox.wallplate";
    public static final String PANEL_MEDIA_LOADER = "mediabox.loader";
    public static final String PANEL_MEDIA_BOX = "mediabox.rc.main";
    public static final String PANEL_AUDIO_PLAYER = "mediabox.rc.music";
    public static final String PANEL_KARAOKE = "mediabox.karaoke";
    public static final String PANEL_VIDEO_PLAYER = "mediabox.rc.movies";
    public static final String PANEL_RADIO = "mediabox.radio";
    public static final String PANEL_SATELLITE = "";
    public static final String PANEL_TELEVISION = "";
    public static final String PANEL_AUX = "";
    public static final String PANEL_BLU_RAY = "mediabox.bluray";
    public static final String PANEL_APPLE_TV = "mediabox.appletv";
    public static final String PANEL_DIRECT_TV = "mediabox.dtv";
    public static final String PANEL_PARTY_SYNC = "mediabox.partySync";
    public static final String PANEL_AIRPLAY = "mediabox.airplay";
    public static final String PANEL_PARTY = "mediabox.party";
    public static final String PANEL_ZONES_VOL = "";
    public static final String PANEL_SAT_MENU = "mediabox.satMenu";
    public static final String PANEL_VOL_EXT = "mediabox.volExt";

    public static final String PANEL_LIST = "list";
    public static final String PANEL_OMOLIST = "omolist";
    public static final String PANEL_MAP2D = "map2d";
    public static final String PANEL_ROOM = "";
    public static final String PANEL_BUILDING = "building";
    /**
     * Evaluates to "map2d wurca"; getTopLevelMenuPanelObject skips top panels whose required
     * capabilities contain it.
     */
    public static final String PANEL_WURCA = PANEL_MAP2D + " " + "wurca";
    public static final String PANEL_CURTAINS = "";
    public static final String PANEL_LIGHTNING = "";
    public static final String PANEL_HVAC = "test_fancoil";
    // specific models
    public static final String PANEL_ROOT = "area.Root";
    public static final String PANEL_HOME = "area.Home";
    public static final String PANEL_NOT_ALLOWED = "area.NotAllowedPanel";
    public static final String PANEL_AV_LIB = "browse_av";
    /**
     * getPanelObject compares models only after passing the name through
     * ConditionsEvaluatorSimple.replaceSystemVariables.
     */
    public static final String PANEL_POPUP_LIGHTS = "area.$(area).lights";
    public static final String PANEL_POPUP_AIR_CONDITIONING = "area.$(area).airConditioning";
    public static final String PANEL_POPUP_CURTAINS = "area.$(area).curtains";
    /**
     * Same value as PANEL_SCENARIOS. getPanelObject given exactly this name also matches any model
     * that starts with it, such as PANEL_SCENARIOS_ACTIVATION_ONLY.
     */
    public static final String PANEL_SCENARIOS_ACTIVATION_CREATION = "scenarios";
    public static final String PANEL_SCENARIOS_ACTIVATION_ONLY = "scenarios:";
    public static final String PANEL_RB2_CLIENT = "rb2_client";
    public static final String PANEL_RB2_SERVICE = "rb2_service";
    public static final String PANEL_ALARM_WATCH_AIS = "alarms_watch_ais";
    public static final String PANEL_ALARM_WATCH_SEM = "alarms_watch_sem";
    public static final String PANEL_ALARM_WATCH_TMS = "alarms_watch_tms";
    public static final String PANEL_ALARM_PROFILES = "alarm_profiles";
    public static final String PANEL_ALARM_MANAGER_LOG = "alarms_manager_log";
    public static final String PANEL_SETTINGS = "settings";
    public static final String PANEL_SCENARIOS = "scenarios";

    // ........................ Caches section ............................//
    private static List<Panel> sPanels;
    /**
     * init() fills these together with sPanels: sPanels holds every loaded panel, and each one
     * also goes into exactly one of the top, footer or main lists, with top-level-menu status
     * taking precedence over footer. All four are null until init() runs and again after
     * cleanPanels().
     */
    private static List<Panel> sTopPanels;
    private static List<Panel> sFooterPanels;
    private static List<Panel> sMainPanels;

    /**
     * Holds up to 30 built panels. sizeOf keeps the default of one unit per entry, and create
     * keeps the default null result, so get() on a missing key returns null instead of building a
     * panel. The overrides only add layout logging around that default behaviour.
     */
    private static LruCache<String, BasePanel> mPanelsCacheMap = new LruCache<String, BasePanel>(30) {
        @Override
        protected BasePanel create(String key) {
            BasePanel panel = super.create(key);
            if (ArcaApp.ENABLE_LOGS_LAYOUT)
                DEBUG("[ADDED] mPanelsCacheMap " + key);
            return panel;
        }

        @Override
        protected int sizeOf(String key, BasePanel value) {
            return super.sizeOf(key, value);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, BasePanel oldValue, BasePanel newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (ArcaApp.ENABLE_LOGS_LAYOUT)
                DEBUG("[REMOVED] mPanelsCacheMap " + key);
        }
    };

    /** Store the list of widgets that can be created for those panels */
    private static HashMap<String, Boolean> mCanAddPanelWidgetMap = new HashMap<String, Boolean>();

    /**
     * Memo of isCreateScenarioObserver results per panel name; like mCanAddPanelWidgetMap, only
     * cleanPanels() clears it.
     */
    private static HashMap<String, Boolean> misCreateScenarioObserverMap = new HashMap<String, Boolean>();

    /**
     * Checks the layout-log flag itself, so the guards at call sites only avoid building the
     * message string.
     */
    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(message);
    }

    private static void ERROR(String message, Throwable e) {
        Log.error(message, e);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    /**
     * Shorthand with both slot flags false; it shares cache entries only with other calls that use
     * the same flags.
     */
    public static BasePanel getPanelByName(String name) {
        return getPanelByName(name, false, false);
    }

    /**
     * Use this function to retrieve the correct panel by panel NAME
     */
    public static BasePanel getPanelByName(String name, boolean isTop, boolean isBottom) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("Start getPanelByName" + ":" + name + " is top: " + isTop + " is bottom:" + isBottom);
        BasePanel panel = null;
        // The key uses the name before parseLink rewrites it, plus both slot flags and the current
        // orientation, e.g. "area.Home:false:true:true" for a bottom panel in landscape. A
        // rotation or a different slot therefore gets its own instance.
        String cacheId = String.format("%s:%b:%b:%b", name, isTop, isBottom, ArcaApp.get().isLandscape());
        panel = mPanelsCacheMap.get(cacheId);
        // A cached panel is reused only when its id is not one of the panels currently shown in
        // any slot, and no activity holds it (a reloading activity's panels are still added to
        // the one it replaces). Otherwise a new instance is built, so one instance is never placed
        // twice.
        if (panel != null && panel.getPanelObject() != null && !panel.isAdded()) {
            int panelid = panel.getPanelObject().getPanelid();
            if (panelid != ArcaApp.get().getPanelsManager().getCurrentPanelID() && panelid != ArcaApp.get().getPanelsManager().getCurrentBottomPanelID() && panelid != ArcaApp.get().getPanelsManager().getCurrentMainPanelID() && panelid != ArcaApp.get().getPanelsManager().getCurrentPopupPanelID() && panelid
                                                                                                                                                                                                                                                                                                                               != ArcaApp.get().getPanelsManager().getCurrentTopPanelID())
                return panel;
        }
        // Cache misses and rejected cached panels continue here; StringFormatter.parseLink
        // normalises links before the panel description is looked up.
        name = StringFormatter.parseLink(name);
        Panel panelObj = getPanelObject(name);
        // A name with no matching panel description does not match the map2d or list cases and
        // takes the default branch below.
        String requiredCaps = panelObj != null ? panelObj.getRequired_dev_caps() : "";

        switch (requiredCaps) {
            //   check is the new   top_level_menu   panel add to the app
            case PANEL_MAP2D:
                // A map2d panel styled as a top-level menu is shown as a list unless its menu
                // style asks for a map; see isTopPanelAsList.
                if (isTopPanelAsList(panelObj))
                    panel = TopListPanel.newInstance(panelObj);
                else panel = Map2dPanel.newInstance(panelObj);
                break;

            case PANEL_LIST:
            case PANEL_OMOLIST:
                panel = OmoListPanel.newInstance(getPanelObject(name));
                break;
            default: // search by other details
                // isBottom is not passed on; only isTop changes the fallback choice in
                // getPanelByModel.
                panel = getPanelByModel(name, isTop);
        }
        // Putting under an existing key replaces the older instance, which LruCache reports
        // through entryRemoved with evicted false.
        if (panel != null)
            mPanelsCacheMap.put(cacheId, panel);
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("End getPanelByName" + ":" + panel);
        return panel;
    }

    /**
     * Use this function to retrieve the correct panel by panel MODEL ,
     * slightly more accurate than getPanelByName which cycles through panel required capabilities
     */
    private static BasePanel getPanelByModel(String name, boolean isTop) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("Start getPanelByModel" + ":" + name + " is top: " + isTop);
        BasePanel panel = null;
        Panel panelObject = getPanelObject(name);
        // Prefixes are tested in this order and the first hit wins. The AV, settings, scenarios
        // and ring-bell branches look up the fixed model name rather than the requested one, so a
        // suffixed name such as "scenarios:" still gets the description found for "scenarios". The
        // alarm branches pass the full name instead. The AV branch also needs a description for
        // the requested name; without one, a "browse_av" name falls through to the fallback.
        if (name.startsWith(PANEL_AV_LIB) && panelObject != null) {
            panel = AVPanel.newInstance(getPanelObject(PANEL_AV_LIB));
        } else if (name.startsWith(PANEL_SETTINGS)) {
            panel = SettingsPanel.newInstance(getPanelObject(PANEL_SETTINGS));
        } else if (name.startsWith(PANEL_SCENARIOS)) {
            panel = ScenariosPanel.newInstance(getPanelObject(PANEL_SCENARIOS));
        } else if (name.startsWith(PANEL_ALARM_WATCH_AIS) || name.startsWith(PANEL_ALARM_WATCH_SEM) || name.startsWith(PANEL_ALARM_WATCH_TMS)) {
            panel = NotificationListPanel.newInstance(getPanelObject(name));
        } else if (name.startsWith(PANEL_RB2_CLIENT)) {
            panel = RingBellClientPanel.newInstance(getPanelObject(PANEL_RB2_CLIENT));
        } else if (name.startsWith(PANEL_RB2_SERVICE)) {
            panel = RingBellServerPanel.newInstance(getPanelObject(PANEL_RB2_SERVICE));
        } else if (name.startsWith(PANEL_ALARM_PROFILES)) {
            panel = AlarmProfilesPanel.newInstance(getPanelObject(name));
        } else if (name.startsWith(PANEL_ALARM_MANAGER_LOG)) {
            panel = NotificationListPanel.newInstance(getPanelObject(name));
        } else {
            ERROR("getPanelByModel" + ": Not found model use map2d: " + name);
            // Fallback: a description whose required capabilities are map2d becomes a map.
            // Otherwise the slot decides, TopListPanel for top and DefaultBottomPanel for the
            // rest, possibly with a null description.
            if (panelObject != null && panelObject.getRequired_dev_caps().equals(PANEL_MAP2D)) {
                panel = Map2dPanel.newInstance(getPanelObject(name));
            } else {
                if (isTop)
                    panel = TopListPanel.newInstance(panelObject);
                else panel = DefaultBottomPanel.newInstance(panelObject);
            }
        }
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("End getPanelByModel" + ":" + panel);
        return panel;
    }



    /**
     * Looks up a footer by numeric panel id instead of by name, and neither reads nor fills the
     * panel cache.
     */
    public static BasePanel getFooterByID(String screenId) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("Start getFooterByID:" + screenId);
        BasePanel panel = null;
        if (sPanels == null)
            init();
        try {
            // Non-numeric ids return null. A numeric id too large for an int makes parseInt throw,
            // which is caught and logged, and also gives null.
            if (StringUtils.isNumeric(screenId)) {
                int id = Integer.parseInt(screenId);
                for (Panel panelObject : sPanels) {
                    if (panelObject != null && panelObject.getPanelid() == id) {
                        // Only the first panel with this id is considered; one that is neither an
                        // AV library nor a map2d panel gives null.
                        if (panelObject.getModel().startsWith(PANEL_AV_LIB)) {
                            panel = AVPanel.newInstance(panelObject);
                        } else if (panelObject != null && panelObject.getRequired_dev_caps().equals(PANEL_MAP2D)) {
                            panel = Map2dPanel.newInstance(panelObject);
                        }
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ERROR("Exception while tring find footer:" + screenId);
        }
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("End getFooterByID:" + panel);
        return panel;
    }

    /**
     * Returns the best-fitting description for a model name, or null when none matches.
     */
    public static Panel getPanelObject(String name) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("Start getPanelObject:" + name);
        Panel panelComodo = null;
        if (sPanels == null)
            init();

        boolean bOrientationLandscape = ArcaApp.get().isLandscape();
        int mScreenMode = ArcaApp.get().getPanelsManager().getOrientationMode();
        // Auto orientation here means the device is landscape and the panels manager is not locked
        // to portrait, so a landscape device in portrait mode is treated like a portrait one.
        boolean isAutoOrientation = bOrientationLandscape && (mScreenMode != PanelsManager.SCREEN_MODE_PORTRAIT);
        String model = ConditionsEvaluatorSimple.replaceSystemVariables(name);
        for (Panel obj : sPanels) {
            // Besides exact model matches, the plain name "scenarios" accepts any model that
            // starts with it.
            if ((obj.getModel().equals(model) || (name.equals(PANEL_SCENARIOS) && obj.getModel().startsWith(name)))) {
                Panel rotated = null;
                // A rotated_view equal to the panel's own id means there is no alternative.
                // Otherwise the alternative is fetched from ObjectStore for the selected area and
                // may be null.
                if (obj.getRotated_view() != obj.getPanelid()) {
                    rotated = ObjectStore.get().getPanelById(obj.getRotated_view(), ObjectStore.get().getSelectedAreaId());
                }
                // use the rotated view when this panel doesn't fit the current orientation
                if (rotated != null && (isAutoOrientation && !obj.isLandscape() || !isAutoOrientation && obj.isLandscape())) {
                    panelComodo = rotated;
                    break;
                }

                // Without a fitting rotated view, the first match is kept as a fallback and
                // replaced by any later match whose orientation fits. With a portrait and a
                // landscape description of one model and auto orientation on, the landscape one
                // wins in either order.
                if (panelComodo == null || (isAutoOrientation && obj.isLandscape()) || (!isAutoOrientation && !obj.isLandscape()))
                    panelComodo = obj;
            }
        }

        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("End getPanelObject:" + panelComodo);
        return panelComodo;
    }

    /**
     * Rebuilds all four lists from the panel id list of the currently selected area; it
     * synchronizes on the class together with cleanPanels().
     */
    public static synchronized void init() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("Start init()");
        sPanels = new ArrayList<Panel>();
        sTopPanels = new ArrayList<>();
        sFooterPanels = new ArrayList<>();
        sMainPanels = new ArrayList<>();

        PanelList list = ObjectStore.get().getPanelList(ObjectStore.get().getSelectedAreaId());
        if (list != null && list.getPanelidlist() != null) {
            String[] panelIds = list.getPanelidlist();
            if (ArcaApp.ENABLE_LOGS_LAYOUT)
                DEBUG("panelIds : " + list.getPanelidlist());
            Panel obj;

            for (int i = 0; i < panelIds.length; i++) {
                try {
                    // Ids are parsed as long and narrowed to int for the lookup. An id that fails
                    // to parse, or a lookup that throws, is skipped silently; a null lookup is
                    // only logged.
                    long id = Long.parseLong(panelIds[i]);
                    if (ArcaApp.ENABLE_LOGS_LAYOUT)
                        DEBUG("looking panel with id : " + id);

                    obj = (Panel) ObjectStore.get().getObjectById(Panel.class, (int) id, ObjectStore.get().getSelectedAreaId());

                    if (obj != null) {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT)
                            DEBUG("    added panel : " + obj.toString());
                        sPanels.add(obj);
                        if (obj.isTopLevelMenu())
                            sTopPanels.add(obj);
                        else if (obj.isFooter())
                            sFooterPanels.add(obj);
                        else sMainPanels.add(obj);
                    } else {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT)
                            DEBUG("    ObjectStore returns null");
                    }
                } catch (Throwable e) {
                }
            }
        }

        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("End init()");
    }



    /** return the first top level panel that is not a wurca map, or null */
    public static Panel getTopLevelMenuPanelObject() {
        Panel ret = null;
        // Like the other lookups, it loads the lists on first use, so the answer reflects
        // whichever area was selected at that time.
        if (sTopPanels == null)
            init();
        for (Panel panel : sTopPanels) {
            if (!panel.getRequired_dev_caps().contains(PANEL_WURCA)) {
                ret = panel;
                break;
            }
        }
        return ret;
    }



    /** clean cached panels in order to force reload */
    public static synchronized void cleanCachePanels() {
        // evictAll reports each entry to entryRemoved with evicted true; the panel descriptions in
        // the static lists are kept.
        mPanelsCacheMap.evictAll();
    }

    public static synchronized void cleanPanels() {
        // Full reset: the next lookup reruns init() for the currently selected area. The memo maps
        // and panel cache are emptied, so no answer built from the old descriptions survives.
        sPanels = null;
        sTopPanels = null;
        sFooterPanels = null;
        sMainPanels = null;
        mCanAddPanelWidgetMap.clear();
        misCreateScenarioObserverMap.clear();
        cleanCachePanels();
    }


    /** Check if this top panel is going to be shown as list or as map background.style:"top_level_menu" has a default
     * representation based on a list, but if there is a "hint" in the JSON request to draw as a map, this function will
     * cover it. */
    public static boolean isTopPanelAsList(Panel panelObject) {
        // Any other style returns false. For top_level_menu, a menu style of null or anything
        // other than "map" gives true, e.g. "map" gives false and "grid" gives true.
        String styleTopLevel = panelObject.getStyle();
        boolean forceAsList = false;
        if (styleTopLevel.equals("top_level_menu")) {
            // Default behaviour is a list, unless there is a HINT in JSON to draw as a map.
            String menuStyle = panelObject.getMenuStyle();
            forceAsList = menuStyle == null || !menuStyle.equals("map");
        }
        return forceAsList;
    }



    public static List<Panel> getMainPanels() {
        // Returns the shared list itself, built on first use or after cleanPanels().
        if (sMainPanels == null)
            init();
        return sMainPanels;
    }



    /** checks if the widget links to a panel that can't be created because it's hidden from this role */
    public static boolean canAddPanelWidget(Widget widget) {
        String panelName = widget.getPanelNameLinked();
        // A widget with no linked panel can always be added; an empty name is also allowed and
        // memoised below.
        if (panelName == null)
            return true;

        boolean canCreatePanel = false;
        // Answers are memoised per panel name until cleanPanels() clears the map.
        if (mCanAddPanelWidgetMap.containsKey(panelName)) {
            return mCanAddPanelWidgetMap.get(panelName);
        }
        if (panelName.length() > 0) {
            BasePanel panel = getPanelByName(panelName);
            // Building the panel through getPanelByName also fills the panel cache. Settings,
            // scenarios and AV panels count even without a description of their own, because
            // getPanelByModel builds them from fixed model names.
            if (panel.getPanelObject() != null || panel instanceof ScenariosPanel || panel instanceof SettingsPanel || panel instanceof AVPanel)
                canCreatePanel = true;
            else
                DEBUG("canAddPanelWidget = false");
        } else
            canCreatePanel = true;
        mCanAddPanelWidgetMap.put(panelName, canCreatePanel);
        return canCreatePanel;
    }



    public static boolean isCreateScenarioObserver(String panelName) {
        // Memoised per panel name until cleanPanels(). The result is false when no panel or
        // description is found; otherwise it is whatever the scenario context reports for the
        // panel id.
        if (misCreateScenarioObserverMap.containsKey(panelName))
            return misCreateScenarioObserverMap.get(panelName);
        boolean ret = true;
        BasePanel panel = getPanelByName(panelName);
        if (panel == null || panel.getPanelObject() == null)
            ret = false;
        if (ret)
            ret = ArcaApp.get().getScenarioContext().panelVisibleInScenarioMode(panel.getPanelObject().getPanelid());
        misCreateScenarioObserverMap.put(panelName, ret);
        return ret;
    }
}
