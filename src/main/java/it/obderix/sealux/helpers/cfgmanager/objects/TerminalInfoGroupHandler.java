/*
 * Fetches the stored information of this client's terminal and keeps a Terminal object in
 * ObjectStore matching it. init sends a terminal info request for the id held by ClientFsm, with
 * this handler as receiver. The reply either creates a Terminal in the reply's area or updates the
 * one already stored.
 */
package it.obderix.sealux.helpers.cfgmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Terminal;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdConfigGetTerminalInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalInfoGroupHandler extends ResultReceiver {

    private static Logger Log = LoggerFactory.getLogger(TerminalInfoGroupHandler.class.getSimpleName());

    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable throwable) {
        Log.error(s, throwable);
    }


    public TerminalInfoGroupHandler() {
        super(ArcaApp.get().getNormalPriorityHandler());
    }

    public void init() {
        // The reply comes back to onReceiveResult on the normal-priority handler.
        ProtocolService.terminalInfoGet(this, ClientFsm.get().getTid());
    }

    public void deinit() {
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        ArrayList<ProtocolCommand> cmdList = resultData.getParcelableArrayList("commands");
        // Note that the empty-bundle log is gated by the AV terminals log flag.
        if (cmdList == null) {
            if (ArcaApp.ENABLE_LOGS_AVTERMINALS_CONFIG)
                DEBUG("onReceiveResult(): empty commands");
            return;
        }
        // only the first command of the batch is handled
        Iterator<ProtocolCommand> iterator = cmdList.iterator();
        if (iterator.hasNext()) {
            ProtocolCommand cmd = iterator.next();
            if (cmd instanceof PCmdConfigGetTerminalInfo) {
                PCmdConfigGetTerminalInfo response = (PCmdConfigGetTerminalInfo) cmd;
                ObjectStore sSharedInstance = ObjectStore.get();
                // Looked up by terminal id and area id, both taken from the reply.
                Terminal terminal = (Terminal) sSharedInstance.getObjectById(Terminal.class, response.getTid(), response.getAreaId());
                if (terminal == null) {
                    Area area = sSharedInstance.getAreaById(response.getAreaId());
                    // If the reply's area is not in ObjectStore, nothing is created or stored.
                    if (area != null) {
                        Terminal newT = new Terminal(area, response.getTid(), response.getDesc(), response.getPort(), response.getLifter(), response.getType(), response.getIp(), response.getMac(), response.getSerial(), response.getSett());
                        sSharedInstance.addNew(newT);
                    }
                } else {
                    // An existing terminal is updated field by field; its description keeps the
                    // stored value.
                    terminal.setTid(response.getTid());
                    terminal.setPort(response.getPort());
                    terminal.setLifter(response.getLifter());
                    terminal.setType(response.getType());
                    terminal.setIp(response.getIp());
                    terminal.setMac(response.getMac());
                    terminal.setSerial(response.getSerial());
                    terminal.setSett(response.getSett());
                }
            }
        }
    }
}
