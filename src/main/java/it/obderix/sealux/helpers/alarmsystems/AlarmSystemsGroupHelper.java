/*
 * Keeps a local cache of the alarm programs for one alarm system, identified by uuid, and sends
 * get and set commands through ProtocolService. Replies arrive on ResultReceivers that run on the
 * app's normal-priority handler. Program listings are parsed into mPrograms, and an
 * AlarmSystemUpdate is posted. Set replies are converted into AlarmSetResponse events, and then a
 * fresh update is requested so the cache follows the new state.
 */
package it.obderix.sealux.helpers.alarmsystems;

import android.os.Bundle;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.alarmsystem.AlarmProgramSetResponse;
import it.obderix.sealux.events.alarmsystem.AlarmSetResponse;
import it.obderix.sealux.events.alarmsystem.AlarmSystemSetResponse;
import it.obderix.sealux.events.alarmsystem.AlarmSystemUpdate;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdAck;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmProgramResponse;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmSystem;
import it.obderix.sealux.protocol.generic.PCmdAisAlarmSystemResponse;
import it.obderix.sealux.protocol.generic.PCmdAisGetPrograms;
import it.obderix.sealux.protocol.generic.PCmdAisSetAlarmProfile;
import it.obderix.sealux.protocol.generic.PCmdAisSetAlarmProgram;
import it.obderix.sealux.protocol.generic.PCmdGenericError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmSystemsGroupHelper {

    /**
     * Entries are logged under AlarmSystemsManager's simple name, so they share a tag with the
     * manager.
     */
    private static Logger Log = LoggerFactory.getLogger(AlarmSystemsManager.class.getSimpleName());

    private static void DEBUG(String message) {
        Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable e) {
        Log.error(message, e);
    }

    /**
     * Replies whose UUID differs from this value are ignored by updateResponse.
     */
    final String uuid;

    private String mName;
    /**
     * Written by whichever programSet overload ran last, and read when a program response or ack
     * arrives to fill in the event's activation flag.
     */
    private boolean lastIsActivationCmd;

    /**
     * Keyed by program ID. updateResponse adds entries or replaces them, and nothing in this class
     * removes them.
     */
    private HashMap<Integer, AlarmProgramObject> mPrograms;

    public AlarmSystemsGroupHelper(String uuid) {
        this.uuid = uuid;
        mPrograms = new HashMap<>();
    }

    /**
     * Fire-and-forget; the result is handled asynchronously by mGetProgramsResultReceiver.
     */
    public void update() {
        final PCmdAisGetPrograms pcmd = new PCmdAisGetPrograms(uuid);
        ProtocolService.sendCommand(mGetProgramsResultReceiver, pcmd);
    }

    public void programSet(int profileIdx, boolean on, String alarmUnitID, long delayToActivate) {
        lastIsActivationCmd = on;

        final PCmdAisSetAlarmProfile pcmd = new PCmdAisSetAlarmProfile(uuid, profileIdx, on, alarmUnitID, delayToActivate);
        ProtocolService.sendCommand(mSetProgramsResultReceiver, pcmd);
    }

    /**
     * For example, setArmed=ALARM_STATE_ARMED_PARTIAL (2) records an activation, while
     * ALARM_STATE_DISARMED (0) records a deactivation.
     */
    public void programSet(int programIdx, int setArmed, String alarmUnitID, long delayToActivate) {
        lastIsActivationCmd = (AlarmProgramObject.ALARM_STATE_DISARMED != setArmed);

        final PCmdAisSetAlarmProgram pcmd = new PCmdAisSetAlarmProgram(uuid, programIdx, setArmed, alarmUnitID, delayToActivate);
        ProtocolService.sendCommand(mSetProgramsResultReceiver, pcmd);
    }

    /**
     * HashMap.values() is a live view, so later updates show through it; its iteration order is
     * not defined.
     */
    public Collection<AlarmProgramObject> getPrograms() {
        return mPrograms.values();
    }

    public AlarmProgramObject getProgram(int programID) {
        return mPrograms.get(programID);
    }

    private ResultReceiver mGetProgramsResultReceiver = new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            final ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");
            if (commands == null) {
                if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("onReceiveResult(): empty commands");
                return;
            }
            boolean notify = false;
            for (ProtocolCommand command : commands) {
                if (command instanceof PCmdAisAlarmSystem) {
                    PCmdAisAlarmSystem pCmdAisAlarmSystem = (PCmdAisAlarmSystem) command;
                    // updateResponse is called before the || test, so every matching command is
                    // parsed even after notify has become true.
                    notify = updateResponse(pCmdAisAlarmSystem) || notify;
                }
            }

            // At most one event per batch, however many commands changed the cache.
            if (notify)
                EventBus.getDefault().post(new AlarmSystemUpdate(uuid));
        }
    };

    /**
     * Each recognised reply type becomes one posted event; unknown command types are skipped.
     * Generic errors and acks are reported as failures, and an ack carries its error code.
     */
    private ResultReceiver mSetProgramsResultReceiver = new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            final ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");
            if (commands == null) {
                if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("onReceiveResult(): empty commands");
                return;
            }
            for (ProtocolCommand command : commands) {
                AlarmSetResponse alarmSetResponse = null;
                if (command instanceof PCmdAisSetAlarmProfile) {
                    final PCmdAisSetAlarmProfile pCmdAisSetAlarmProfile = (PCmdAisSetAlarmProfile) command;
                    alarmSetResponse = new AlarmSystemSetResponse(pCmdAisSetAlarmProfile.isSuccess());
                } else if (command instanceof PCmdAisAlarmSystemResponse) {
                    final PCmdAisAlarmSystemResponse pCmdAisAlarmSystemResponse = (PCmdAisAlarmSystemResponse)command;
                    alarmSetResponse = new AlarmSystemSetResponse(pCmdAisAlarmSystemResponse.getSuccess());
                } else if (command instanceof PCmdGenericError) {
                    final PCmdGenericError pCmdError = (PCmdGenericError) command;
                    alarmSetResponse = new AlarmSystemSetResponse(false);
                } else if (command instanceof PCmdAisAlarmProgramResponse) {
                    final PCmdAisAlarmProgramResponse pCmd = (PCmdAisAlarmProgramResponse)command;
                    // A program response is treated as successful, and its status is passed
                    // through with error code 0.
                    alarmSetResponse = new AlarmProgramSetResponse(lastIsActivationCmd, pCmd.getStatus(), true, 0);
                } else if (command instanceof PCmdAck) {
                    final PCmdAck pCmdAck = (PCmdAck) command;
                    int errCode = pCmdAck.getErrcode();
                    alarmSetResponse = new AlarmProgramSetResponse(lastIsActivationCmd, 0, false, errCode);
                }
                if (alarmSetResponse != null)
                    EventBus.getDefault().post(alarmSetResponse);
            }
            // Aggiorno
            AlarmSystemsGroupHelper.this.update();
        }
    };

    /**
     * Returns false only when the UUID does not match. It returns true even if parsing failed, so
     * the caller still posts an update.
     */
    public boolean updateResponse(PCmdAisAlarmSystem pCmd) {
        if (!pCmd.getUUID().equals(uuid))
            return false;

        mName = pCmd.getName();
        String programsStream = pCmd.getPrograms();

        try {
            // The stream holds comma-separated JSON objects without enclosing brackets. For
            // example, {"id":1,...},{"id":2,...} becomes a two-element array.
            final JSONArray programsArray = new JSONArray("["+programsStream+"]");
            for (int i=0;i<programsArray.length();i++) {
                final JSONObject progObject = programsArray.getJSONObject(i);
                final AlarmProgramObject program = new AlarmProgramObject(progObject);
                // A parse error stops the loop midway, so programs before it are refreshed and
                // later ones keep their old entries.
                mPrograms.put(program.getID(), program);
            }
        } catch (Throwable e) {
            ERROR("Exception while parsing alarm system", e);
        }

        return true;
    }

    public String getName() {
        return mName;
    }

}
