/*
 * Loads the objects of the selected area and adds them to ObjectStore. init resolves the area and,
 * if it exists, getObjects sorts the area's Instrument entries by instrument type into four name
 * lists and sends one snapshot request for each non-empty list, with this handler as receiver.
 * Each reply batch is turned into objects through ProtocolCommand.ObjectFactory using the stored
 * area. The four sensor classes are also indexed as sensors, and a fancoil in the batch starts the
 * chrono mode handler. A WidgetsRefreshEvent is then posted.
 */
package it.obderix.sealux.helpers.cfgmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.refresher.WidgetsRefreshEvent;
import it.obderix.sealux.objects.AISensor;
import it.obderix.sealux.objects.AnalogSensor;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.BitmaskSensor;
import it.obderix.sealux.objects.EnumSensor;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectsGroupHandler extends ResultReceiver {

    private static Logger Log = LoggerFactory.getLogger(ObjectsGroupHandler.class.getSimpleName());

    private static void DEBUG(String s) {
        if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
            Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable throwable) {
        Log.error(s, throwable);
    }

    /**
     * Area handed to ObjectFactory for every reply; set by init and cleared by deinit.
     */
    private Area mArea;

    public ObjectsGroupHandler() {
        super(ArcaApp.get().getNormalPriorityHandler());
    }

    public void init() {
        mArea = ObjectStore.get().getAreaById(ObjectStore.get().getSelectedAreaId());
        // Without a matching area no snapshot is requested and mArea stays null.
        if (mArea == null) {
            ERROR("Area not found cannot get objects");
            return;
        }

        getObjects();
    }

    public void deinit() {
        mArea = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        ArrayList<ProtocolCommand> cmdList = resultData.getParcelableArrayList("commands");
        if (cmdList == null) {
            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                DEBUG("onReceiveResult(): empty commands");
            return;
        }

        boolean isFancoilPresent = false;
        // Each command is parsed inside its own try, so one failing command is logged and the rest
        // of the batch is still processed.
        for (ProtocolCommand receivedCmd : cmdList) {
            try {
                YasObject yasObject = ProtocolCommand.ObjectFactory(mArea, receivedCmd);
                if (yasObject != null) {
                    if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                        DEBUG(" add new object:" + yasObject);
                    if (yasObject instanceof BitmaskSensor || yasObject instanceof EnumSensor || yasObject instanceof AnalogSensor || yasObject instanceof AISensor)
                        ObjectStore.get().insertSensor((SensorObject) yasObject);
                    // Sensors inserted above are also added here, so they appear both in the
                    // sensor index and among the general objects.
                    ObjectStore.get().addNew(yasObject);
                    if (yasObject instanceof FancoilExtended) {
                        isFancoilPresent = true;
                    }
                }
            } catch (Throwable e) {
                ERROR("Exception while parsing cmd:" + receivedCmd, e);
            }
        }
        // The chrono handler is started at most once per batch, however many fancoils the batch
        // holds.
        if (isFancoilPresent)
            ArcaApp.get().getCfgManager().getmChronoModeHandler().init();
        // The refresh event is posted for every batch, even when no object was created.
        EventBus.getDefault().post(new WidgetsRefreshEvent());
    }

    private void getObjects() {
        List<Instrument> dmos = ObjectStore.get().getObjectsByArea(Instrument.class, ObjectStore.get().getSelectedAreaId());
        // An area with no instruments sends no request, so onReceiveResult is never reached.
        if (dmos != null && dmos.size() > 0) {
            List<String> domoNames = new ArrayList<>();
            List<String> semNames = new ArrayList<>();
            List<String> tmsNames = new ArrayList<>();
            List<String> aisNames = new ArrayList<>();
            for (int i = 0; i < dmos.size(); i++) {
                Instrument instrument = dmos.get(i);
                // Names come from each instrument's value; instruments whose type is none of the
                // four listed are skipped.
                if (instrument.getInst_type().contentEquals("asobj"))
                    domoNames.add(dmos.get(i).getValue());
                else if (instrument.getInst_type().contentEquals("aisobj"))
                    aisNames.add(dmos.get(i).getValue());
                else if (instrument.getInst_type().contentEquals("semobj"))
                    semNames.add(dmos.get(i).getValue());
                else if (instrument.getInst_type().contentEquals("tmsobj"))
                    tmsNames.add(dmos.get(i).getValue());
            }
            if (domoNames.size() > 0) {
                // Unlike the other three snapshots, the domo snapshot takes the "all" argument and
                // no area id.
                ProtocolService.domoSnapshot(this, "all", domoNames.toArray(new String[domoNames.size()]));
            }
            if (semNames.size() > 0) {
                ProtocolService.semSnapshot(this, semNames.toArray(new String[semNames.size()]), ObjectStore.get().getSelectedAreaId());
            }
            if (tmsNames.size() > 0) {
                ProtocolService.tmsSnapshot(this, tmsNames.toArray(new String[tmsNames.size()]), ObjectStore.get().getSelectedAreaId());
            }

            if (aisNames.size() > 0) {
                ProtocolService.aisSnapshot(this, aisNames.toArray(new String[aisNames.size()]), ObjectStore.get().getSelectedAreaId());
            }
        }

    }
}
