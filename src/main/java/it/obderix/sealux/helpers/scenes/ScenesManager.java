/*
 * Keeps the in-memory list of scenes and answers lookups by id, by area and for the first free
 * position. updateScenarios clears the list on the app's normal thread and asks the protocol
 * service for the selected area's scenarios. It also requests calendar data when the scenario
 * context says so. addNew inserts entries and skips duplicate ids.
 */
package it.obderix.sealux.helpers.scenes;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenesManager implements ArcaManager {

    private static Logger Log = LoggerFactory.getLogger(ScenesManager.class.getSimpleName());
    private static void DEBUG(String str) {
        if(ArcaApp.ENABLE_LOGS_SCENE_MANAGER) {
            Log.debug(str);
        }
    }
    private static void ERROR(String str) {
        Log.error(str);
    }
    private static void ERROR(String str, Throwable tr) {
        Log.error(str,tr);
    }

    /**
     * Shared mutable list; getScenes returns it directly, and firstPosAvailable reorders it.
     */
    List<Scene> scenes = new ArrayList<Scene>();

    /**
     * A null scene is logged and ignored; a scene whose sid is already present is dropped, so the
     * first one kept wins.
     */
    public void addNew(Scene scene)
    {
        if(scene == null)
        {
            ERROR("null scenario reference");
            return;
        }
        for(Scene sc : scenes)
        {
            if(sc.getSid() == scene.getSid()) return;
        }
        scenes.add(scene);
    }

    public List<Scene> getScenes()
    {
        return scenes;
    }

    @Override
    public void init() {
        scenes.clear();
        updateScenarios();
    }

    @Override
    public void deinit() {
        scenes.clear();
    }

    public void removeScene(int sid)
    {
        // An unknown sid yields null, and removing null leaves the list unchanged.
        Scene sc = getScenario(sid);
        scenes.remove(sc);
    }

    public Scene getScenario(long sid)
    {
        for(Scene sc : scenes)
        {
            if(sc.getSid() == sid) return sc;
        }
        return null;
    }

    public List<Scene> getScenariosByAreaId(long aid)
    {
        List<Scene> scfa = new ArrayList();
        for(Scene sce : scenes)
        {
            // Area id 0 matches every area, so such scenes appear in each area's result.
            if(sce.getAreaId()== 0 || sce.getAreaId()== aid) {
                scfa.add(sce);
            }
        }
        return scfa;
    }

    public int scenariosCount()
    {
        return scenes.size();
    }

    public int firstPosAvailable() {
        // Sorts the shared list in place by pos. The result is the smallest pos from 1 that has no
        // scene: 1,2,4 gives 3; 1,2,3 gives 4; an empty list gives 1; 1,1,2 gives 3.
        Collections.sort(scenes, new Comparator<Scene>(){
            @Override
            public int compare(Scene o1, Scene o2) {
                return Integer.compare(o1.getPos(), o2.getPos());
            }
        });
        int pos = 1;
        for (Scene sc: scenes) {
            if(sc.getPos() > pos) return pos;
            else if(sc.getPos() == pos) pos++;
        }
        return pos;
    }

    /**
     * The work runs later on the normal thread, so the list is not yet cleared when this returns;
     * init also clears it first.
     */
    public void updateScenarios()
    {
        ArcaApp.get().postNormalThread(this, new Runnable() {
            @Override
            public void run() {
                deinit();
                // The area id is read from preferences when the task runs, not when it is posted.
                ProtocolService.scenarioGet(null, PreferenceUtil.getSelectedAreaId());
                if(ArcaApp.get().getScenarioContext().isCalendar())
                {
                    ProtocolService.eventManagerRequest(null, "scenario-calendar");
                    ProtocolService.getServerTime(null);
                }
            }
        });
    }
}
