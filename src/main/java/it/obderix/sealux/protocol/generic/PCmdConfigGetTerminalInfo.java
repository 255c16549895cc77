/*
 * Requests a terminal's details (command 1, subcommand 9) by terminal id and parses the reply into
 * area, tid, port and lifter plus six string fields. The request is serialized as "|tid:N!" text
 * after the header, or as a three-entry MessagePack map. The reply constructor reads every field
 * at once, and each getter returns one of them from the params bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdConfigGetTerminalInfo extends ProtocolCommand {

    public static final String CmdCode = "1:9";

    public static final int cmd_type = 1;
    private static final int subcmd_type = 9;

    public PCmdConfigGetTerminalInfo(int terminalId) {
        params.putInt("tid", terminalId);
    }

    @Override
    public String formatAsProtocol() {
        // getCmdType returns the same constant cmd_type used elsewhere, and params.get hands the
        // boxed Integer to %d. Example: tid 4 gives "|tid:4!" after the header.
        return CmdHeader(getCmdType(), subcmd_type) + "|" + String.format("tid:%d", params.get("tid")) + "!";
    }
    
    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try {
            packer.writeMapBegin(3);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("tid");
            packer.write(params.getInt("tid"));
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packer;
    }

    public PCmdConfigGetTerminalInfo(Map<String, String> response) {
        // All four numeric keys must be present and numeric, or Integer.parseInt throws and no
        // reply object is built. The string keys are copied as they are and are null when absent
        // from the map.
        params.putInt("area", Integer.parseInt(response.get("area")));
        params.putInt("tid", Integer.parseInt(response.get("tid")));
        params.putInt("port", Integer.parseInt(response.get("port")));
        params.putInt("lifter", Integer.parseInt(response.get("lifter")));
        params.putString("type", response.get("type"));
        params.putString("ip", response.get("ip"));
        params.putString("mac", response.get("mac"));
        params.putString("serial", response.get("serial"));
        params.putString("desc", response.get("desc"));
        params.putString("sett", response.get("sett"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public String toString() {
        // Only the area is shown. On a request object, which has no "area", Bundle.get returns
        // null and %d prints "null".
        return String.format("Config::GetTerminalInfo: area %d", params.get("area"));
    }

    public int getAreaId() {
        return params.getInt("area");
    }

    public int getTid() {
        return params.getInt("tid");
    }

    public int getPort() {
        return params.getInt("port");
    }

    public int getLifter() {
        return params.getInt("lifter");
    }

    public String getType() {
        return params.getString("type");
    }

    public String getIp() {
        return params.getString("ip");
    }

    public String getMac() {
        return params.getString("mac");
    }

    public String getSerial() {
        return params.getString("serial");
    }

    public String getDescription() {
        return params.getString("desc");
    }

    public String getSett() {
        return params.getString("sett");
    }
}
