/*
 * Decodes a notification event from a received key/value map into typed bundle entries that the
 * getters expose. Only keys present in the map are copied, so getters return Bundle defaults
 * (null, false, 0.0) for missing ones. Both "device" and "camera" feed the same reference UUID,
 * and identifiers pass through ProtocolCommand.prepareUUID before they are stored.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class PCmdNotificationd extends ProtocolCommand {
    public static final String CmdCode = "20:5";

    /**
     * 0x14 and 0x05 are 20 and 5, matching this code.
     */
    public static final int cmd_type = 0x14;
    private static final int subcmd_type = 0x05;

    private final static Logger Log =  LoggerFactory.getLogger(PanelsManager.class.getSimpleName());
    /**
     * Debug output appears only when ArcaApp.ENABLE_LOGS_PROTOCOL is set; errors are always
     * logged.
     */
    private static void DEBUG(String m) {if (ArcaApp.ENABLE_LOGS_PROTOCOL) Log.debug(m);}
    private static void ERROR(String m) {
        Log.error(m);
    }
    private static void ERROR(String m, Throwable t) {
        Log.error(m,t);
    }

    public PCmdNotificationd(Map<String, String> p) {
        super();
        if (p.containsKey("description"))params.putString("description",p.get("description"));
        // Boolean.parseBoolean gives true only for "true", ignoring case; any other text stores
        // false.
        if (p.containsKey("ack"))params.putBoolean("ack",Boolean.parseBoolean(p.get("ack")));
        if (p.containsKey("value"))params.putString("value",p.get("value"));
        if (p.containsKey("class"))params.putString("class",p.get("class"));
        // The wire key "t" is stored as "timestamp". A non-numeric value throws
        // NumberFormatException.
        if (p.containsKey("t"))params.putDouble("timestamp",Double.parseDouble(p.get("t")));
        if (p.containsKey("device"))params.putString("refUUID",ProtocolCommand.prepareUUID(p.get("device")));
        // This runs after the "device" line, so when both keys are present the camera UUID wins.
        if (p.containsKey("camera"))params.putString("refUUID",ProtocolCommand.prepareUUID(p.get("camera")));
        if (p.containsKey("type"))params.putString("type",p.get("type"));
        if (p.containsKey("id")) {
            params.putString("uuid", ProtocolCommand.prepareUUID(p.get("id")));
        }
    }


    public String toString() {
        return String.format("Notificationd::event");
    }

    public String getDescription() {
        return params.getString("description");
    }

    public boolean getAck() {
        return params.getBoolean("ack");
    }

    public String getValue() {
        return params.getString("value");
    }

    public String getSubType() {
        return params.getString("class");
    }

    public double getTimestamp() {
        // Returns 0.0 when the map had no "t".
        return params.getDouble("timestamp");
    }
    public String getRefUUID() {
        return params.getString("refUUID");
    }

    public String getType() {
        return params.getString("type");
    }
    public String getUUID() {
        return params.getString("uuid");
    }

    public int getCmdType() {
        return cmd_type;
    }

    public int getSubCmdType() {
        return subcmd_type;
    }
}
