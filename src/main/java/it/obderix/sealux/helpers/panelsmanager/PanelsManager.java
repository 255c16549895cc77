/*
 * Derives the app's feature switches and screen orientation from the panels of the selected area,
 * and records which panel is shown in each slot. init() resets its flags, then reads each panel's
 * model string to set flags, start the ring-bell managers, register alarm subtypes and channels,
 * create alarm systems, set scenario permissions and collect AV browse entries. Those entries are
 * parsed afterwards into AV terminals. deinit() clears the slot IDs and most flags. The slot
 * setters post a PanelRefresh event on the default EventBus before storing the new ID.
 * resolveResource maps an image index of the current panel to an Instrument through resource
 * panels.
 */
package it.obderix.sealux.helpers.panelsmanager;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.refresher.PanelRefresh;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelsManager implements ArcaManager {

    private static Logger Log = LoggerFactory.getLogger(PanelsManager.class.getSimpleName());

    
    /**
     * Slot IDs are -1 until the first set call. A set call with a null panel or panel object
     * stores 0, except in the bottom slot, which keeps its previous value.
     */
    private int currentTopPanelID;
    private int currentMainPanelID;
    private int currentBottomPanelID;
    private int currentPopupPanelID;
    /**
     * Static, so it is shared by every instance; each constructor and deinit() replace it with a
     * fresh object whose orientation flags are both true.
     */
    public static OrientationMode orientationMode;

    /**
     * Return values of getOrientationMode(), chosen from the orientation panels found by init().
     */
    public static int SCREEN_MODE_AUTO = 1;
    public static int SCREEN_MODE_LANDSCAPE = 2;
    public static int SCREEN_MODE_PORTRAIT = 3;
    private int currentPanelID = -1;
    /**
     * Static and overwritten by each constructor; init() compares it with the package tied to each
     * enable_ entry to decide systemEnabled.
     */
    private static String packageName = null;
    private boolean systemEnabled;
    private boolean scenarioCalendarEnabled;
    private boolean areaSwitchEnabled;
    private boolean alarmNotificationEnabled;
    private boolean ringbellClientEnabled;
    private boolean ringbellServerEnabled;
    /**
     * avEnabled comes from browse_av panels. The two availability flags start true in init() and
     * can be narrowed by a panel's mode setting.
     */
    private boolean avEnabled,avVideoAvailable,avAudioAvailable;
    private boolean playlistEnabled;
    private boolean playlistPublEditEnabled;
    private boolean hasMetadataUIEnabled;
    private boolean hasLocaleUIEnabled;
    private UIPresentation uiPresentation;

    private String openPanelActivity;


    /**
     * Logs only when ArcaApp.ENABLE_LOGS_DATA is set; the callers in init() test the flag as well,
     * so the message string is not built when logging is off.
     */
    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_DATA) Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }
    private static void ERROR(String message, Throwable e) {
        Log.error(message,e);
    }

    /**
     * Every slot ID starts at -1, every feature flag false and the presentation at V1; these hold
     * until init() runs.
     */
    public PanelsManager(String packageName) {

        currentTopPanelID = -1;
        currentMainPanelID = -1;
        currentBottomPanelID = -1;
        currentPopupPanelID = -1;
        currentPanelID = -1;
        orientationMode = new OrientationMode();
        systemEnabled = false;
        scenarioCalendarEnabled = false;
        areaSwitchEnabled = false;
        ringbellClientEnabled = false;
        ringbellServerEnabled = false;
        alarmNotificationEnabled = false;
        playlistPublEditEnabled = false;
        playlistEnabled = false;
        avEnabled = false;
        avVideoAvailable = false;
        avAudioAvailable = false;
        hasLocaleUIEnabled = false;
        hasMetadataUIEnabled = false;
        uiPresentation = UIPresentation.UI_PRESENTATION_V1;
        // Written to the static field, so the most recently constructed instance decides the
        // package seen by all instances.
        PanelsManager.packageName = packageName;
    }

    /**
     * Each panel is matched against its model string, and the first matching rule applies;
     * continue skips the rest. The order of checks therefore decides which rule wins, e.g. exact
     * equals tests for scenarios must precede the startsWith test.
     */
    @Override
    public void init() {

        systemEnabled = false;
        avEnabled = false;
        alarmNotificationEnabled = false;
        areaSwitchEnabled = false;
        ringbellClientEnabled = false;
        ringbellServerEnabled = false;

        // Unlike the other flags, AV availability starts true, so browse_av panels without a mode
        // setting leave both audio and video available.
        avVideoAvailable = true;
        avAudioAvailable = true;

        playlistPublEditEnabled = false;
        playlistEnabled = false;

        hasLocaleUIEnabled = false;
        hasMetadataUIEnabled = false;

        uiPresentation = UIPresentation.UI_PRESENTATION_V1;

        // init() sets both orientation flags true and the next lines clear them, so only
        // enable_landscape and enable_portrait panels decide the mode; with neither,
        // getOrientationMode() falls back to portrait.
        orientationMode.init();

        // Browse entries are kept here so their terminal lists can be parsed only after every
        // panel has been seen.
        ArrayList<String> browseAVTerminalList = new ArrayList();
        orientationMode.hasLandscape = false;
        orientationMode.hasPortait = false;



        // Each iteration has its own try, so one malformed panel is logged and the remaining
        // panels are still evaluated.
        for( Panel currentPanel : ObjectStore.get().getObjectsByAreaId(Panel.class,ObjectStore.get().getSelectedAreaId()) ) {
            try {
                String modelName = currentPanel.getModel();

                //EVIDENCIO quali sono i pannelli portrait e quali landscape
                if(modelName == null) continue;

                if (modelName.equals("enable_landscape")) {
                    orientationMode.hasLandscape = true;
                    continue;
                }
                if (modelName.equals("enable_portrait")) {
                    orientationMode.hasPortait = true;
                    continue;
                }
                //EVIDENCIO quali sono i pannelli portrait e quali landscape


                if (modelName.equals("enable_metadata_i18n")) {
                    hasMetadataUIEnabled = true;
                    continue;
                }

                // An enable_ entry turns the system on only when the running package matches the
                // one named for it; a mismatch still consumes the panel without any other effect.
                if (modelName.equals("enable_isealux") ) {
                    if(packageName.equals("it.obderix.isealux"))  this.systemEnabled = true;
                    continue;
                }

                if (modelName.equals("enable_ibest") ) {
                    if(packageName.equals("it.obderix.ibest"))  this.systemEnabled = true;
                    continue;
                }

                if (modelName.equals("enable_isymphony") ) {
                    if(packageName.equals("it.obderix.isymphony"))  this.systemEnabled = true;
                    continue;
                }

                if (modelName.equals("enable_ui_v2") ) {
                    this.uiPresentation = UIPresentation.UI_PRESENTATION_V2;
                    continue;
                }

                // Matches anywhere in the name, so alarms_watch_fire registers subtype fire with
                // the notification manager and enables alarm notifications.
                if (modelName.contains("alarms_watch_")) {
                    String subType = modelName.replaceAll("alarms_watch_", "");
                    if (ArcaApp.ENABLE_LOGS_DATA) DEBUG("Alarm watch: " + subType);
                    ArcaApp.get().getNotificationManager().addSubType(subType);
                    alarmNotificationEnabled = true;
                    continue;
                }


                // alarms_manager_log:1,2 gives channels 1 and 2. Plain alarms_manager_log falls
                // back to channel 0, and so does alarms_manager_log:, because split drops the
                // trailing empty part and leaves length 1.
                if (modelName.contains("alarms_manager_log")) {


                    String[] channels;
                    if(modelName.startsWith("alarms_manager_log:")){
                        String[] onlyChannels = modelName.split(":");

                        if(onlyChannels.length == 2)
                            channels = onlyChannels[1].split(",");
                        else
                            channels = new String[]{"0"};
                    }else{
                        channels = new String[]{"0"};
                    }


                    // Channels are added only when no group handler exists for them yet. Channel 0
                    // is then added too if it has no handler, so it is registered alongside any
                    // listed channels.
                    if (ArcaApp.get().getNotificationManager().getGroupHandler(channels) == null) {
                        if (ArcaApp.ENABLE_LOGS_DATA) DEBUG("Alarm manager log channel: " + channels);
                        ArcaApp.get().getNotificationManager().addAlarmManagerChannels(channels);
                    }

                    if (ArcaApp.get().getNotificationManager().getGroupHandler("0") == null) {
                        channels = new String[]{"0"};
                        ArcaApp.get().getNotificationManager().addAlarmManagerChannels(channels);
                    }

                    alarmNotificationEnabled = true;
                    continue;
                }


                // Everything after the prefix is the system name; e.g. alarm_profiles:home asks
                // the alarm systems manager to create system home.
                if (modelName.contains("alarm_profiles:")) {

                    String systemName = modelName.replaceAll("alarm_profiles:", "");
                    if (ArcaApp.ENABLE_LOGS_DATA) DEBUG("Alarm system: " + systemName);


                    ArcaApp.get().getAlarmSystemsManager().createAlarmSystem(systemName);

                    continue;
                }

                if (modelName.contains("area_selection") ) {
                    areaSwitchEnabled = true;
                    continue;
                }

                // The ring-bell client and server managers are started during init(), as soon as a
                // matching panel is found.
                if (modelName.contains("rb2_client") ) {
                    ringbellClientEnabled = true;
                    ArcaApp.get().getRingBellClientManager().start();
                    continue;
                }

                if (modelName.contains("rb2_service") ) {
                    ringbellServerEnabled = true;
                    ArcaApp.get().getRingBellServerManager().start();
                    continue;
                }


                // Exact scenarios grants create, modify and activate; exact scenarios: grants only
                // activate. Any other value beginning with scenarios is a permission list handled
                // below. These equals checks must stay before startsWith, which would also match
                // them.
                if(modelName.equals("scenarios")) {
                    ArcaApp.get().getScenarioContext().setCanCreate(true);
                    ArcaApp.get().getScenarioContext().setCanModify(true);
                    ArcaApp.get().getScenarioContext().setCanActivate(true);
                    continue;
                }

                if(modelName.equals("scenarios:")) {
                    ArcaApp.get().getScenarioContext().setCanActivate(true);
                    continue;
                }

                // Splits on commas and colons. For example, scenarios:lights,pos gives [scenarios,
                // lights, pos]: activate, modify and create are granted, lights and position are
                // enabled, and climate, curtains and windows stay disabled. Unknown tokens,
                // including the leading scenarios, are ignored.
                if(modelName.startsWith("scenarios")) {

                    ArcaApp.get().getScenarioContext().setCanActivate(true);

                    String[] permissions = modelName.split(",|:");

                    ArcaApp.get().getScenarioContext().setCanModify(true);

                    if(permissions.length>0)
                        ArcaApp.get().getScenarioContext().setCanCreate(true);

                    //everything is disabled. we need to activate the permitted ones
                    ArcaApp.get().getScenarioContext().setEnableLights(false);
                    ArcaApp.get().getScenarioContext().setEnableClima(false);
                    ArcaApp.get().getScenarioContext().setEnableCurtains(false);
                    ArcaApp.get().getScenarioContext().setEnableWindows(false);
                    ArcaApp.get().getScenarioContext().setEnablePosition(false);

                    for(String permission : permissions){
                        if(permission.equals("lights"))
                            ArcaApp.get().getScenarioContext().setEnableLights(true);
                        else if(permission.equals("airConditioning"))
                            ArcaApp.get().getScenarioContext().setEnableClima(true);
                        else if(permission.equals("curtains"))
                            ArcaApp.get().getScenarioContext().setEnableCurtains(true);
                        else if(permission.equals("windows"))
                            ArcaApp.get().getScenarioContext().setEnableWindows(true);
                        else if(permission.equals("pos"))
                            ArcaApp.get().getScenarioContext().setEnablePosition(true);
                    }
                    continue;
                }


                if(modelName.contains("scenario-calendar")) {
                    ArcaApp.get().getScenarioContext().setIsCalendar(true);
                    continue;
                }

                if("playlist".equals(modelName)){
                    playlistEnabled = true;
                    continue;
                }
                if("playlist_publ_edit".equals(modelName)){
                    playlistPublEditEnabled = true;
                    continue;
                }
                // This is the last rule, so the loop moves on without continue. A mode setting
                // narrows AV: mode av keeps both, while mode a keeps audio and drops video. With
                // several browse_av panels, the last one carrying a mode decides.
                if("browse_av".equals(modelName) || modelName.contains("browse_av:")){
                    browseAVTerminalList.add(modelName);
                    avEnabled = true;

                    if(currentPanel.getSettingsObj().has("mode")){ //we can configure Video/Audio panels in a different way
                        String mode = currentPanel.getSettingsObj().getString("mode");

                        avAudioAvailable = mode.contains("a");
                        avVideoAvailable = mode.contains("v") ;
                    }
                }


            } catch (Throwable e) {
                ERROR("Error on init evaluating panel:"+currentPanel.getModel(),e);
            }
        }

        // Set once any browse_av: entry parses completely, which skips the default terminal fill
        // below.
        boolean modelNameParsed = false;
        for(String modelName : browseAVTerminalList){
            //check if some terminal has been flagged as "inList" "browse_av:ID=NAME,ID=NAME,..."
            if(modelName.startsWith("browse_av:")){
                try {
                    String toParse = modelName.substring("browse_av:".length());
                    String[] terminals = toParse.split(",");
                    for (String term : terminals) {
                        String[] termParts = term.split("=");
                        ArcaApp.get().getCfgManager()
                                .getAVTerminalsGroupHandler()
                                .createAVTerminal(Integer.parseInt(termParts[0]), termParts[1])
                                .setInList(true);
                    }
                    modelNameParsed = true;
                }catch(Exception e) {
                    ERROR("Exception while parsing model:"+modelName,e);
                }
            }
        }

        //maybe we only have browse_av. Let's fill all the inLists
        if(!modelNameParsed){
            ArcaApp.get().getCfgManager()
                    .getAVTerminalsGroupHandler()
                    .getTerminalsInfo();
        }

        // Scans every stored object, not only those of the selected area, and stops at the first
        // locale selector widget.
        for(YasObject yasObject : ObjectStore.get().getObjects()){
            if(yasObject instanceof Widget && ((Widget)yasObject).get_class().equals("commands.LocaleSelector")){
                hasLocaleUIEnabled = true;
                break;
            }
        }


        //playlist is disabled for plex
        if(ArcaApp.isUsingPlexClient()){
            playlistEnabled = false;
        }

        if(!avAudioAvailable){
            playlistEnabled = false;
        }

    }


    /**
     * Restores slot IDs to -1 and installs a fresh OrientationMode with both flags true, which
     * reports AUTO. The AV, locale, metadata and presentation values keep their last state until
     * init() runs again.
     */
    @Override
    public void deinit() {
        currentTopPanelID = -1;
        currentMainPanelID = -1;
        currentBottomPanelID = -1;
        currentPopupPanelID = -1;
        currentPanelID = -1;
        orientationMode = new OrientationMode();

        systemEnabled = false;
        areaSwitchEnabled = false;
        ringbellClientEnabled = false;
        ringbellServerEnabled = false;
        playlistPublEditEnabled = false;
        playlistEnabled = false;
        alarmNotificationEnabled = false;

    }

    /**
     * A null panel or panel object leaves the previous bottom ID in place without posting.
     * Otherwise the refresh event is posted before the new ID is stored.
     */
    public void setCurrentBottomPanelID(BasePanel bottomPanel) {
        if (bottomPanel != null && bottomPanel.getPanelObject() != null) {
            EventBus.getDefault().post(new PanelRefresh());
            currentBottomPanelID = bottomPanel.getPanelObject().getPanelid();
        }
    }

    public int getCurrentBottomPanelID() {
        return currentBottomPanelID;
    }

    /**
     * A null panel or panel object stores 0 and posts no refresh event.
     */
    public void setCurrentMainPanelID(BasePanel mainPanel) {
        if (mainPanel != null && mainPanel.getPanelObject() != null) {
            EventBus.getDefault().post(new PanelRefresh());
            currentMainPanelID = mainPanel.getPanelObject().getPanelid();
        }else{
            currentMainPanelID = 0;
        }
    }

    public int getCurrentMainPanelID() {
        return currentMainPanelID;
    }

    public void setCurrentTopPanelID(BasePanel topPanel) {
        if (topPanel != null && topPanel.getPanelObject() != null) {
            EventBus.getDefault().post(new PanelRefresh());
            currentTopPanelID = topPanel.getPanelObject().getPanelid();
        }else{
            currentTopPanelID = 0;
        }
    }

    public int getCurrentTopPanelID() {
        return currentTopPanelID;
    }

    public void setCurrentPopupPanelID(BasePanel popupPanel) {
        if (popupPanel != null && popupPanel.getPanelObject() != null) {
            EventBus.getDefault().post(new PanelRefresh());
            currentPopupPanelID = popupPanel.getPanelObject().getPanelid();
        }else{
            currentPopupPanelID = 0;
        }
    }

    public int getCurrentPopupPanelID() {
        return currentPopupPanelID;
    }

    /**
     * resolveResource reads this ID to find the current panel's model.
     */
    public void setCurrentPanelID(BasePanel panel) {
        if (panel != null && panel.getPanelObject() != null) {
            EventBus.getDefault().post(new PanelRefresh());
            currentPanelID = panel.getPanelObject().getPanelid();
        }else{
            currentPanelID = 0;
        }
    }

    public int getCurrentPanelID() {
        return currentPanelID;
    }


    public int getOrientationMode(){
        return orientationMode.getOrientationMode();
    }
    public boolean enabled(){
        return systemEnabled;
    }


    public boolean isAreaSwitchEnabled() {
    return areaSwitchEnabled;
}


    public boolean isRingbellClientEnabled() {
        return ringbellClientEnabled;
    }

    public boolean isRingbellServerEnabled() {
        return ringbellServerEnabled;
    }

    public boolean isAvEnabled() {
        return avEnabled;
    }

    public boolean isPlaylistEnabled() {
        return playlistEnabled;
    }

    public void setPlaylistEnabled(boolean playlistEnabled) {
        this.playlistEnabled = playlistEnabled;
    }

    public boolean isPlaylistPublEditEnabled() {
        return playlistPublEditEnabled;
    }

    public boolean isAlarmNotificationEnabled() {
        return alarmNotificationEnabled;
    }


    /**
     * Records whether orientation panels were found; both flags start true on construction and on
     * init().
     */
    class OrientationMode {
        boolean hasLandscape;
        boolean hasPortait;

        public OrientationMode(){
            init();
        }

        public void init(){
            hasPortait = true;
            hasLandscape = true;
        }

        /**
         * Landscape only gives LANDSCAPE, portrait only gives PORTRAIT, both give AUTO, and
         * neither falls back to PORTRAIT.
         */
        public int getOrientationMode() {

            if (hasLandscape && !hasPortait) {
                return PanelsManager.SCREEN_MODE_LANDSCAPE;
            }

            if (!hasLandscape && hasPortait) {
                return PanelsManager.SCREEN_MODE_PORTRAIT;
            }

            if (hasLandscape && hasPortait) {
                return PanelsManager.SCREEN_MODE_AUTO;
            }

            return PanelsManager.SCREEN_MODE_PORTRAIT; //fallback default
        }
    }


    /**
     * Treats imageId as an index into the instrument lists of the matching resource panel's
     * widgets, joined in wlist order. Example: for widgets with 3 and 4 instruments and imageId 5,
     * 5 is not below 3, so it drops to 2 and selects the third instrument of the second widget.
     * Returns null when the index runs past the last widget or when no resource panel lists the
     * current model.
     */
    public Instrument resolveResource(int imageId)  {
        int currentPanelId = ArcaApp.get().getPanelsManager().getCurrentPanelID();
        Panel currentPanel = ObjectStore.get().getPanelById(currentPanelId,PreferenceUtil.getSelectedAreaId());

        for(Panel resourcePanel : ObjectStore.get().getObjectsByAreaId(Panel.class,ObjectStore.get().getSelectedAreaId())){


            try {

                // Only panels whose dev caps equal resources are considered; their views setting
                // lists the panel models they serve.
                if( ! resourcePanel.getRequired_dev_caps().equals("resources")) continue;

                JSONArray views = resourcePanel.getSettingsObj().getJSONArray("views");

                // The first resource panel whose views contain the current model ends the search,
                // whether or not the index resolves.
                for (int viewInd = 0; viewInd < views.length(); viewInd++) {
                    if (views.getString(viewInd).equals(currentPanel.getModel())) {
                        String[] widgetsString = resourcePanel.getWlist().split(";");
                        for (String widgetId : widgetsString) {
                            Widget w = (Widget) ObjectStore.get().getObjectById(Widget.class, Long.parseLong(widgetId));
                            if (imageId < w.getIlist().length) {
                                String instrumentString = w.getIlist()[imageId];
                                return ((Instrument)ObjectStore.get().getObjectById(Instrument.class, Integer.parseInt(instrumentString)));
                            } else {
                                imageId -= w.getIlist().length;
                                if (imageId < 0) return null;
                            }
                        }
                        return null;
                    }
                }
            } catch (Throwable exc) {
                ERROR("Exception while trying to resolveResource",exc);
            }
        }
        return null;
    }

    public void setOpenPanelActivity(String openPanelActivity) {
        ERROR("Start setOpenPanelActivity: " + openPanelActivity);
        this.openPanelActivity = openPanelActivity;
    }

    public String getOpenPanelActivity() {
        ERROR("Start getOpenPanelActivity: " + openPanelActivity);
        return openPanelActivity;
    }

    public boolean isHasLocaleUIEnabled() {
        return hasLocaleUIEnabled;
    }

    public boolean isHasMetadataUIEnabled() {
        return hasMetadataUIEnabled;
    }

    public boolean isAvVideoAvailable() {
        return avVideoAvailable;
    }

    public boolean isAvAudioAvailable() {
        return avAudioAvailable;
    }

    /**
     * init() selects V2 when an enable_ui_v2 panel is present and V1 otherwise.
     */
    public enum UIPresentation {
        UI_PRESENTATION_V1,
        UI_PRESENTATION_V2,
    }

    public UIPresentation getUiPresentaion() {
        return uiPresentation;
    }
}
