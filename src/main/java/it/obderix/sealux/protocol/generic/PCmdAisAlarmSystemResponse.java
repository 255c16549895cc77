/*
 * Reply to an alarm system change (19:4) carrying three flags, changed, found and success, parsed
 * from the received map. formatAsProtocolStar writes nothing.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.core.MessageBufferPacker;

@SuppressLint("ParcelCreator")
public class PCmdAisAlarmSystemResponse extends ProtocolCommand {
    public static final int cmd_type = 19;
    private static final int subcmd_type = 4;
    public static final String CmdCode = cmd_type+":"+ subcmd_type;


    public MessageBufferPacker formatAsProtocolStar(MessageBufferPacker packer) {
        return packer;
    }

    public PCmdAisAlarmSystemResponse(){
    }

    public PCmdAisAlarmSystemResponse(Map<String, String> kv_map) {
        // Each flag is true only when its value is "true" ignoring case; an absent key or any
        // other value gives false.
        params.putBoolean("changed", Boolean.parseBoolean(kv_map.get("changed")));
        params.putBoolean("found", Boolean.parseBoolean(kv_map.get("found")));
        params.putBoolean("success", Boolean.parseBoolean(kv_map.get("success")));
    }

    @Override
    public String toString() {
        return String.format("AIS::alarm response:  success: %s", params.get("success"));
    }

    /**
     * These getters default to false when a flag was never stored, as after the no-argument
     * constructor.
     */
    public boolean getChanged() {
        return params.getBoolean("changed", false);
    }

    public boolean getFound() {
        return params.getBoolean("found", false);
    }

    public boolean getSuccess() {
        return params.getBoolean("success", false);
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

}
