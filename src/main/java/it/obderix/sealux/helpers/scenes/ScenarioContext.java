/*
 * Works out, for each panel of the selected area, which kinds of scenario-capable widgets it
 * holds, either directly or on panels its widgets link to, and keeps the flags that govern
 * scenario mode. init builds one ScenarioDetails per panel id through preparePanel. preparePanel
 * classifies the panel's widgets by class string and follows their settings links through
 * preparePanelByName for up to three levels beyond the panel. Callers then ask
 * panelVisibleInScenarioMode or getDetailsScenario. The permission, calendar and enable flags are
 * plain stored values, and deinit clears the map and resets part of them.
 */
package it.obderix.sealux.helpers.scenes;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.PanelList;
import it.obderix.sealux.objects.Widget;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioContext implements ArcaManager {
    private SceneCreationMode sceneCreationMode = SceneCreationMode.DEFAULT;

    /**
     * Limit on link depth: preparePanel starts at 0 for the area's own panel and returns once the
     * count exceeds 3. Counts 0, 1, 2 and 3 run and 4 stops, so the panel and three levels of
     * linked panels are scanned.
     */
    private static final int MAX_HOPS = 3;

    /**
     * Permission flags set by callers; deinit resets them to false.
     */
    private boolean mCanActivate = false;
    private boolean mCanCreate = false;
    private boolean mCanModify = false;

    public SceneCreationMode getSceneCreationMode() {
        return sceneCreationMode;
    }

    public void setSceneCreationMode(SceneCreationMode sceneCreationMode) {

        this.sceneCreationMode = sceneCreationMode;
    }

    /**
     * Widget category switches stored for callers; the defaults differ, with position, push
     * buttons and datapoints off.
     */
    private boolean enableLights = true;
    private boolean enableCurtains = true;
    private boolean enableWindows = true;
    private boolean enableClima = true;
    private boolean enablePosition = false;
    private boolean enableTButton = true;
    private boolean enablePButton = false;
    private boolean enableLifter = true;
    private boolean enableDatapoint = false;
    private boolean mIsCalendar = false;



    /**
     * Keyed by panel id from the selected area's panel list. Only init fills it and deinit empties
     * it, so lookups return null before init.
     */
    private HashMap<Integer, ScenarioDetails> mPanelsDetailsMap = new HashMap<Integer, ScenarioDetails>();

    private static Logger Log = LoggerFactory.getLogger(ScenarioContext.class.getSimpleName());
    /**
     * Debug output appears only when the scenario-context log switch is on; callers also test the
     * switch first, so the message string is not built when logging is off.
     */
    private static void DEBUG(String str) {
        if(ArcaApp.ENABLE_LOGS_SCENARIO_CONTEXT)
        {
            Log.debug(str);
        }
    }
    private static void ERROR(String str) {
        Log.error(str);
    }
    private static void ERROR(String str, Throwable tr) {
        Log.error(str,tr);
    }

    @Override
    public void init() {

        // The map reflects the area selected when init runs; it is not rebuilt when the selection
        // changes unless init runs again.
        PanelList panelList = ObjectStore.get().getPanelList(ObjectStore.get().getSelectedAreaId());
        if(panelList != null && panelList.getPanelidlist() != null && !panelList.getPanelidlist().equals(""))
        {
            String []panelidlist = panelList.getPanelidlist();
            for(String pids : panelidlist)
            {
                int pid = Integer.parseInt(pids);
                ScenarioDetails scd = new ScenarioDetails();
                // The entry is added before the scan, so every listed panel id has a map entry,
                // even one with no matching widgets; a non-numeric id makes parseInt throw.
                mPanelsDetailsMap.put(pid, scd);
                // Starting at 0 marks this as the panel itself, so the OnCurrentPanel flags get
                // set for its own widgets.
                preparePanel(pid, scd, 0);
            }
        }
    }

    /**
     * Marks on scd each widget category found on panel pid, then recurses into the panels its
     * widgets link to. The same scd is shared, so linked content counts for the starting panel.
     * hops is the depth, and the OnCurrentPanel flags are set only where it becomes 1, that is,
     * for the starting panel.
     */
    public void preparePanel(int pid, ScenarioDetails scd, Integer hops)
    {
        if(hops > MAX_HOPS) return;
        // Reassigning the boxed Integer changes only this call's copy, so sibling linked panels
        // all receive the same depth.
        hops = hops + 1;
        ArrayList<String> panelsNames = new ArrayList();
        Panel panel = ObjectStore.get().getPanelById(pid, ObjectStore.get().getSelectedAreaId());
        if(panel != null)
        {
            if(panel.getWlist() != null && !panel.getWlist().isEmpty()) {
                // wlist is a semicolon-separated list of widget ids, each parsed as a long.
                String []objects = panel.getWlist().split(";");
                for(String wids : objects)
                {
                    Widget obj = (Widget)ObjectStore.get().getObjectById(Widget.class, Long.parseLong(wids));
                    String cl = obj.get_class();

                    try {
                        // A settings link names a target panel in one of two forms. As JSON it
                        // uses a panel key; as plain text the name is the second colon-separated
                        // item, so panel:Kitchen gives Kitchen, and text with no colon adds
                        // nothing.
                        String link = obj.getSettingsLink();
                        if (link != null && !link.isEmpty()) {
                            try {
                                JSONObject json_link = new JSONObject(link);
                                if (json_link.has("panel")) {
                                    panelsNames.add(json_link.getString("panel"));
                                }
                            } catch (JSONException je) {
                                //non un JSON
                                if (link.length() > 0) {
                                    String[] items = link.split(":");
                                    if (items.length > 1)
                                        panelsNames.add(items[1]);
                                }
                            }
                        }
                    }catch(Throwable t) {
                        // Link problems are logged, and the widget is still classified below.
                        ERROR ("Exception while find link object",t);
                    }

                    // Class strings are compared exactly; a class not listed here leaves scd
                    // unchanged.
                    if(cl.equals("domotics.LIGHT") || cl.equals("domotics.DIMMER") || cl.equals("domotics.DIMMER_RGBW"))
                    {
                        scd.hasLights = true;
                        if(hops == 1) {
                            scd.hasLightsOnCurrentPanel = true;
                        }
                    }
                    else if(cl.equals("domotics.FANCOIL") || cl.equals("domotics.FANCOIL_EXTENDED"))
                    {
                        scd.hasClima = true;
                        if(hops == 1) {
                            scd.hasClimaOnCurrentPanel = true;
                        }
                    }
                    else if(cl.equals("domotics.CURTAIN"))
                    {
                        scd.hasCurtains = true;
                        if(hops == 1) {
                            scd.hasCurtainsOnCurrentPanel = true;
                        }
                    }
                    else if(cl.equals("domotics.TOGGLE_BUTTON"))
                    {
                        scd.hasTButton = true;
                        if(hops == 1) {
                            scd.hasTButtonOnCurrentPanel = true;
                        }
                    }
                    else if(cl.equals("domotics.PUSH_BUTTON"))
                    {
                        scd.hasPbutton = true;
                        if(hops == 1) {
                            scd.hasPButtonOnCurrentPanel = true;
                        }
                    }
                    else if(cl.equals("domotics.LIFTER"))
                    {
                        scd.hasLifter = true;
                        if(hops == 1) {
                            scd.hasLifterOnCurrentPanel = true;
                        }
                    }
                    else if(cl.equals("domotics.DATAPOINT.Angular") ||
                            cl.equals("domotics.DATAPOINT.Button") ||
                            cl.equals("domotics.DATAPOINT.Display") ||
                            cl.equals("domotics.DATAPOINT.Linear") ||
                            cl.equals("domotics.DATAPOINT.PButton"))
                    {
                        scd.hasDatapoint = true;
                        if(hops == 1) {
                            scd.hasDatapointOnCurrentPanel = true;
                        }
                    }

                    if (ArcaApp.ENABLE_LOGS_SCENARIO_CONTEXT) {
                        DEBUG("preparePanel:"+pid+" scenarioDetail:"+scd);
                    }
                    // Once lights, clima and curtains are all found, the widget scan of this panel
                    // stops, and links on the widgets not yet scanned are not collected or
                    // followed.
                    if(scd.hasCurtains && scd.hasClima && scd.hasLights)
                    {
                        break;//tutto trovato
                    }
                }
            }
        }

        // Links are followed only after the whole scan, each one depth-first from this panel.
        for(String panelName : panelsNames)
        {
            preparePanelByName(panelName, scd, hops);
        }

    }

    /**
     * Resolves a linked panel name to its Panel through PanelsFactory and continues the scan with
     * the caller's depth; an unknown name ends that branch.
     */
    public void preparePanelByName(String panelName, ScenarioDetails scd, Integer hops) {
        if (ArcaApp.ENABLE_LOGS_SCENARIO_CONTEXT) {
            DEBUG("Start preparePanelByName:"+panelName+" hops:"+hops);
        }
        Panel child = PanelsFactory.getPanelObject(panelName);
        if(child == null) return;
        if (ArcaApp.ENABLE_LOGS_SCENARIO_CONTEXT) {
            DEBUG("preparePanelByName: " + panelName + " " + child.getPanelid());
        }
        preparePanel(child.getPanelid(), scd, hops);
    }


    /**
     * A panel is shown in scenario mode only if init found at least one scenario-capable widget on
     * it or on its linked panels; unknown ids give false.
     */
    public boolean panelVisibleInScenarioMode(int pid)
    {
        ScenarioDetails scd = mPanelsDetailsMap.get(pid);
        if(scd != null)
            return scd.isScenable();
        else
            return false;
    }

    /**
     * Returns null for a panel id that init did not build.
     */
    public ScenarioDetails getDetailsScenario(int pid)
    {
        return mPanelsDetailsMap.get(pid);
    }

    /**
     * Non-static inner class, so each instance belongs to a ScenarioContext. The has flags include
     * linked panels, while the OnCurrentPanel flags cover only the panel itself, so each
     * OnCurrentPanel flag implies its has flag.
     */
    public class ScenarioDetails
    {
        //panel ha almeno uno di questo oggetto
        public boolean hasCurtains = false;
        public boolean hasLights = false;
        public boolean hasClima = false;
        public boolean hasTButton = false;
        public boolean hasPbutton = false;
        public boolean hasLifter = false;
        public boolean hasDatapoint = false;
        //panel ha almeno uno di questo oggetto direttamente sopra
        public boolean hasCurtainsOnCurrentPanel = false;
        public boolean hasLightsOnCurrentPanel = false;
        public boolean hasClimaOnCurrentPanel = false;
        public boolean hasTButtonOnCurrentPanel = false;
        public boolean hasPButtonOnCurrentPanel = false;
        public boolean hasLifterOnCurrentPanel = false;
        public boolean hasDatapointOnCurrentPanel = false;

        /**
         * True when any widget category was found anywhere in the scan; the OnCurrentPanel flags
         * are not consulted.
         */
        public boolean isScenable()
        {
            return hasClima || hasLights || hasCurtains || hasTButton || hasPbutton || hasLifter || hasDatapoint;
        }

        @Override
        public String toString() {
            // Shows only the clima, lights and curtains flags.
            return "scenario [cl: " + hasClima+ " l:"+hasLights+" :cu"+hasCurtains+"]";
        }
    }

    /**
     * Resets the map, the permissions, the calendar flag and five enable flags to their defaults.
     * The toggle button, push button, lifter and datapoint flags and sceneCreationMode keep their
     * values.
     */
    @Override
    public void deinit() {
        mPanelsDetailsMap.clear();
        mCanActivate = false;
        mCanCreate = false;
        mCanModify = false;
        mIsCalendar = false;
        enableLights = true;
        enableCurtains = true;
        enableWindows = true;
        enableClima = true;
        enablePosition = false;
    }

    /**
     * Only ENTER counts; DEFAULT, EXIT and SAVE all give false.
     */
    public boolean isInScenarioMode()
    {
        return getSceneCreationMode() == SceneCreationMode.ENTER;
    }

    public void setCanCreate(boolean canCreate) {
        this.mCanCreate = canCreate;
    }

    public boolean isCanCreate()
    {
        return mCanCreate;
    }
    public void setCanActivate(boolean mCanActivate) { this.mCanActivate = mCanActivate; }
    public boolean isCanActivate()
    {
        return mCanActivate;
    }
    public void setCanModify(boolean mCanModify) {
        this.mCanModify = mCanModify;
    }
    public boolean isCanModify()
    {
        return mCanModify;
    }
    /**
     * ScenesManager reads this to decide whether to also request the calendar and the server time.
     */
    public void setIsCalendar(boolean mIsCalendar) { this.mIsCalendar = mIsCalendar; }
    public boolean isCalendar()
    {
        return mIsCalendar;
    }

    public void setEnableClima(boolean enable)
    {
        enableClima = enable;
    }

    public void setEnableCurtains(boolean enable)
    {
        enableCurtains = enable;
    }

    public void setEnableLights(boolean enable)
    {
        enableLights = enable;
    }

    public void setEnableTButton(boolean enable)
    {
        enableTButton = enable;
    }

    public void setEnablePButton(boolean enable)
    {
        enablePButton = enable;
    }

    public void setEnableLifter(boolean enable)
    {
        enableLifter = enable;
    }

    public void setEnableDatapoint(boolean enable)
    {
        enableDatapoint = enable;
    }

    public void setEnablePosition(boolean enable)
    {
        enablePosition = enable;
    }

    public void setEnableWindows(boolean enable)
    {
        enableWindows = enable;
    }

    public boolean isEnableClima()
    {
        return enableClima;
    }

    public boolean isEnableLights()
    {
        return enableLights;
    }

    public boolean isEnableCurtains()
    {
        return enableCurtains;
    }

    public boolean isEnablePosition()
    {
        return enablePosition;
    }

    public boolean isEnableTbutton()
    {
        return enableTButton;
    }

    public boolean isEnablePbutton()
    {
        return enablePButton;
    }

    public boolean isEnableLifter()
    {
        return enableLifter;
    }

    public boolean isEnableDatapoint()
    {
        return enableDatapoint;
    }
    public boolean isEnableWindows()
    {
        return enableWindows;
    }

}
