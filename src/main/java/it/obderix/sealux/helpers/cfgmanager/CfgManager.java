/*
 * Holds one handler per configuration group (objects, terminal info, AV terminals, UI and AV
 * locales, and chrono modes) and fans the manager lifecycle out to them. init starts the objects,
 * terminal info, AV terminal and locale handlers in that order, and deinit shuts down all five
 * handlers. Two getters give other code the AV terminal and chrono mode handlers held here.
 */
package it.obderix.sealux.helpers.cfgmanager;

import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.cfgmanager.objects.AVTerminalsGroupHandler;
import it.obderix.sealux.helpers.cfgmanager.objects.ChronoModeGroupHandler;
import it.obderix.sealux.helpers.cfgmanager.objects.ObjectsGroupHandler;
import it.obderix.sealux.helpers.cfgmanager.objects.TerminalInfoGroupHandler;
import it.obderix.sealux.helpers.cfgmanager.objects.UIAndAVLocalesGroupHandler;

/**
 * This class handles the configuration of the system: objects, terminals, AV terminals, chrono modes and locales.
 */
public class CfgManager implements ArcaManager {
    /**
     * Each handler is created together with the manager, so the getters return the same instances
     * across init and deinit calls.
     */
    private ChronoModeGroupHandler mChronoModeHandler = new ChronoModeGroupHandler();
    private ObjectsGroupHandler mObjectsGroupHandler = new ObjectsGroupHandler();
    private TerminalInfoGroupHandler mTerminalInfoGroupHandler = new TerminalInfoGroupHandler();
    private AVTerminalsGroupHandler mAVTerminalsInfoGroupHandler = new AVTerminalsGroupHandler();
    private UIAndAVLocalesGroupHandler mMultimediaLocalesGroupHandler = new UIAndAVLocalesGroupHandler();

    @Override
    public void init() {
        mObjectsGroupHandler.init();
        mTerminalInfoGroupHandler.init();
        mAVTerminalsInfoGroupHandler.init();
        mMultimediaLocalesGroupHandler.init();
    }

    @Override
    public void deinit() {
        mChronoModeHandler.deinit();
        mObjectsGroupHandler.deinit();
        mTerminalInfoGroupHandler.deinit();
        mAVTerminalsInfoGroupHandler.deinit();
        mMultimediaLocalesGroupHandler.deinit();
    }

    public AVTerminalsGroupHandler getAVTerminalsGroupHandler() {
        return mAVTerminalsInfoGroupHandler;
    }

    public ChronoModeGroupHandler getmChronoModeHandler() {
        return mChronoModeHandler;
    }
}
