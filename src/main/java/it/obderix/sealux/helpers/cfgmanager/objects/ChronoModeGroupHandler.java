/*
 * Marks FancoilExtended objects as chrono-active or not, from the rules the server reports. init
 * sends a naming query for code 21 with this handler as receiver. A naming reply registers the
 * returned address, then asks for the "rule_inst_list" entries of "em". That reply is JSON text,
 * parsed to set the chrono flag on every fancoil bound to a rule that carries an "active"
 * parameter. ObjectsGroupHandler calls init when a batch of objects contains a FancoilExtended.
 */
package it.obderix.sealux.helpers.cfgmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdBmsConsoleReq;
import it.obderix.sealux.protocol.generic.PCmdNaming;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChronoModeGroupHandler extends ResultReceiver {

    private static Logger Log = LoggerFactory.getLogger(ChronoModeGroupHandler.class.getSimpleName());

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

    public ChronoModeGroupHandler() {
        super(ArcaApp.get().getNormalPriorityHandler());
    }

    public void init() {
        // The naming reply comes back to onReceiveResult and leads to getChronoModes.
        ProtocolService.namingQueryServant(this, 21);
    }

    public void deinit() {
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        ArrayList<ProtocolCommand> cmdList = resultData.getParcelableArrayList("commands");
        if (cmdList == null) {
            if (ArcaApp.ENABLE_LOGS_CLIENT_FSM)
                DEBUG("onReceiveResult(): empty commands");
            return;
        }

        // only the first command of the batch is handled
        Iterator<ProtocolCommand> iterator = cmdList.iterator();
        if (iterator.hasNext()) {
            ProtocolCommand receivedCmd = iterator.next();
            if (receivedCmd instanceof PCmdNaming) {
                PCmdNaming pCmdNaming = (PCmdNaming) receivedCmd;
                // The address is keyed by the naming command type times 100; for example, type 3
                // gives key 300.
                ProtocolService.addCmdAddr(new CmdAddressKey(pCmdNaming.getNamingCmdType() * 100), pCmdNaming.getAddr());
                getChronoModes();
            } else if (receivedCmd instanceof PCmdBmsConsoleReq) {
                PCmdBmsConsoleReq bmsCmd = (PCmdBmsConsoleReq) receivedCmd;

                try {
                    // Expected shape:
                    // {"commands":[{"result":[{"parameters":{"active":true},"bindings":{"fancoil_0":"x:12"}}]}]};
                    // only the first element of "commands" is read.
                    JSONObject resultObj = new JSONObject(bmsCmd.result);
                    JSONArray commandArray = resultObj.getJSONArray("commands");
                    JSONObject commands = commandArray.getJSONObject(0);
                    JSONArray results = commands.getJSONArray("result");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject res = results.getJSONObject(i);
                        JSONObject parameters = res.getJSONObject("parameters");
                        JSONObject bindings = res.getJSONObject("bindings");
                        // Rules without an "active" parameter leave all fancoils unchanged.
                        if (parameters.has("active")) {
                            Boolean active = parameters.getBoolean("active");
                            List<YasObject> fancoils = ObjectStore.get().getObjectsByClass(FancoilExtended.class);
                            List<Integer> fancoilIds = new ArrayList<>();
                            // Bindings are read by key fancoil_0 up to fancoil_(n-1), where n is
                            // the number of keys in the bindings object.
                            for (int j = 0; j < bindings.length(); j++) {
                                String binding = bindings.getString(String.format("fancoil_%s", j));
                                // The fancoil id is the text after the first colon, so a binding
                                // "x:12" gives id 12.
                                String fcId = binding.split(":")[1];
                                int fancoilId = Integer.valueOf(fcId);
                                fancoilIds.add(fancoilId);
                            }
                            // Fancoils whose id is not among this rule's bindings keep their
                            // current flag.
                            for (YasObject fancoil : fancoils) {
                                FancoilExtended f = (FancoilExtended) fancoil;
                                if (fancoilIds.contains(f.getOid()))
                                    if (active) {
                                        FancoilExtended extended = (FancoilExtended) fancoil;
                                        extended.setChronoActive(true);
                                    } else
                                        ((FancoilExtended) fancoil).setChronoActive(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parsing error ends the loop; fancoils updated by earlier rules keep their
                    // new flag.
                    ERROR("Error parsing chronometers", e);
                }
            }
        }

    }

    private void getChronoModes() {
        ProtocolService.getChronoMode(this, "rule_inst_list", "em");
    }
}
