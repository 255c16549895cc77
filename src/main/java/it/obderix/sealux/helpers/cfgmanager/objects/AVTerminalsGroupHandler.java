/*
 * Keeps the selected area's list of AV terminals in step with the server, receiving protocol
 * replies on the app's normal-priority handler. getTerminalsInfo asks for the area's client list.
 * The reply is split into terminal ids and descriptions, makes sure a selected terminal id is
 * stored, and creates and registers each terminal not yet in ObjectStore, asking for its IP. An IP
 * reply stores "ip:port" on the terminal and asks for its info with no receiver. Each handled
 * reply is also posted on the default EventBus as a ResponseCmdEvent.
 */
package it.obderix.sealux.helpers.cfgmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.ResponseCmdEvent;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.generic.PCmdSourceInput;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetClients;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetIP;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.protocol.multimedia.PCmdAmpMute;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AVTerminalsGroupHandler extends ResultReceiver {

    private static Logger Log = LoggerFactory.getLogger(AVTerminalsGroupHandler.class.getSimpleName());

    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable throwable) {
        Log.error(s, throwable);
    }


    /**
     * Results for this receiver are delivered on the handler returned by getNormalPriorityHandler,
     * so onReceiveResult runs on that handler's thread.
     */
    public AVTerminalsGroupHandler() {
        super(ArcaApp.get().getNormalPriorityHandler());
    }

    public void init() {
    }

    public void deinit() {
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // Replies arrive as a parcelable list under the "commands" key; a bundle without it is
        // logged and ignored.
        ArrayList<ProtocolCommand> cmdList = resultData.getParcelableArrayList("commands");
        if (cmdList == null) {
            if (ArcaApp.ENABLE_LOGS_AVTERMINALS_CONFIG)
                DEBUG("onReceiveResult(): empty commands");
            return;
        }

        for (ProtocolCommand receivedCmd : cmdList) {
            EventBus eventBus = EventBus.getDefault();
            if (receivedCmd instanceof PCmdAVTerminalGetClients) {
                PCmdAVTerminalGetClients clients = (PCmdAVTerminalGetClients) receivedCmd;
                if (clients.getTidList() != null && !clients.getTidList().isEmpty()) {
                    // Ids may be separated by commas or semicolons, so "3,5;7" gives
                    // ["3","5","7"]; each element goes through Integer.parseInt below.
                    String[] cl = clients.getTidList().split(",|;");
                    // Descriptions are split the same way and are matched to ids by position, so
                    // tdecs[i] names the terminal cl[i].
                    String[] tdecs = clients.getTidDescList().split(",|;");

                    boolean selectedAVTerminalIsPresent = false;
                    // A stored value of -1 means no terminal has been selected, so the search is
                    // skipped and the first listed id gets selected.
                    int selAVTerminalId = PreferenceUtil.getSelectedAVTerminalId();
                    if (selAVTerminalId != -1) {
                        for (String id : cl) {
                            int avTerminalId = Integer.parseInt(id);
                            if (selAVTerminalId == avTerminalId) {
                                selectedAVTerminalIsPresent = true;
                            }
                        }
                    }
                    // Example: stored id 5 and list "3,7" leave the flag false, so terminal 3
                    // becomes the selected one.
                    if (!selectedAVTerminalIsPresent) {
                        if (cl.length > 0) {
                            PreferenceUtil.selectAVTerminal(Integer.parseInt(cl[0]));
                        }
                    }

                    if (cl != null && cl.length > 0) {
                        for (int i = 0; i < cl.length; i++) {
                            int tid = Integer.parseInt(cl[i]);
                            // Terminals are looked up by id within the reply's area; only ids not
                            // yet known are created, and only if that area exists in ObjectStore.
                            AVTerminal avTerminal = ObjectStore.get().getAVTerminalByAreaId(tid, clients.getAreaId());
                            if (avTerminal == null) {
                                Area a = ObjectStore.get().getAreaById(clients.getAreaId());
                                if (a != null) {
                                    avTerminal = new AVTerminal(a, Integer.parseInt(cl[i]), tdecs[i]);
                                    avTerminal.setInList(true);
                                    ObjectStore.get().addAVTerminal(avTerminal);
                                    // This handler is passed as receiver so the IP reply comes
                                    // back to onReceiveResult.
                                    ProtocolService.sendCommand(this, new PCmdAVTerminalGetIP(avTerminal.getAvTid()));
                                }
                            }
                        }
                    }
                }
                // The event is posted for every client-list reply, including one with a null or
                // empty id list.
                eventBus.post(new ResponseCmdEvent(receivedCmd));
            } else if (receivedCmd instanceof PCmdAVTerminalGetIP) {
                PCmdAVTerminalGetIP response = (PCmdAVTerminalGetIP) receivedCmd;
                AVTerminal avTerminal = ObjectStore.get().getAVTerminalById(response.getAVId());
                avTerminal.setIpaddress(response.getIpAddress() + ":" + response.getPort());
                // The info request passes no receiver, so its reply does not return to this
                // handler.
                ProtocolService.sendCommand(null, new PCmdAVTerminalGetInfo(avTerminal.getAvTid()));
                eventBus.post(new ResponseCmdEvent(receivedCmd));
                // After an IP reply the loop stops, so later commands in the same batch are not
                // processed.
                break;
            }
        }
    }

    /**
     * Removes the stored command address entries for this terminal id under five AV command types:
     * info, simple, volume, mute and source input.
     */
    private void resetAVCommands(int avid) {
        ProtocolService.removeCmdAddr(new CmdAddressKey(PCmdAVTerminalGetInfo.cmd_type, avid));
        ProtocolService.removeCmdAddr(new CmdAddressKey(PCmdSimple.cmd_type, avid));
        ProtocolService.removeCmdAddr(new CmdAddressKey(PCmdAmpVol.cmd_type, avid));
        ProtocolService.removeCmdAddr(new CmdAddressKey(PCmdAmpMute.cmd_type, avid));
        ProtocolService.removeCmdAddr(new CmdAddressKey(PCmdSourceInput.cmd_type, avid));
    }

    /**
     * Starts the client-list exchange for the currently selected area; the reply is handled in
     * onReceiveResult.
     */
    public void getTerminalsInfo() {
        int areaid = ObjectStore.get().getSelectedAreaId();
        ProtocolService.sendCommand(this, new PCmdAVTerminalGetClients(areaid));
    }

    public void getAVTerminalInfo(int avid) {
        ProtocolService.sendCommand(this, new PCmdAVTerminalGetInfo(avid));
    }

    /**
     * Builds a terminal in the selected area without marking it as in the list, registers it and
     * asks for its IP, whose reply fills in the address.
     */
    public AVTerminal createAVTerminal(int tid, String desc) {
        Area a = ObjectStore.get().getAreaById(ObjectStore.get().getSelectedAreaId());
        AVTerminal avTerminal = new AVTerminal(a, tid, desc);
        ObjectStore.get().addAVTerminal(avTerminal);
        ProtocolService.sendCommand(this, new PCmdAVTerminalGetIP(tid));
        return avTerminal;
    }

    /**
     * Resets the terminal's connection error and status and its command address entries, then
     * stores it as the selected terminal. With the Plex client, info is requested directly;
     * otherwise the IP is requested first, and its reply in onReceiveResult triggers the info
     * request.
     */
    public void selectAVTerminal(AVTerminal terminal) {
        terminal.resetConnError();
        terminal.setStatus("unknown");
        resetAVCommands(terminal.getAvTid());
        PreferenceUtil.selectAVTerminal(terminal.getAvTid());
        if (ArcaApp.isUsingPlexClient())
            ProtocolService.sendCommand(null, new PCmdAVTerminalGetInfo(terminal.getAvTid()));
        else
            ProtocolService.sendCommand(this, new PCmdAVTerminalGetIP(terminal.getAvTid()));
    }
}
