/*
 * Holds the reply to an alarm program request (19:6), keeping only an integer status parsed from
 * the received key/value map.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.core.MessageBufferPacker;

@SuppressLint("ParcelCreator")
public class PCmdAisAlarmProgramResponse extends ProtocolCommand {
    public static final int cmd_type = 19;
    private static final int subcmd_type = 6;
    public static final String CmdCode = cmd_type+":"+ subcmd_type;


    /**
     * Writes nothing to the packer and returns it unchanged.
     */
    public MessageBufferPacker formatAsProtocolStar(MessageBufferPacker packer) {
        return packer;
    }


    public PCmdAisAlarmProgramResponse(){
    }

    public PCmdAisAlarmProgramResponse(Map<String, String> kv_map) {
        // Integer.parseInt throws NumberFormatException if status is absent or not numeric.
        params.putInt("status", Integer.parseInt(kv_map.get("status")));
    }

    @Override
    public String toString() {
        return String.format("AIS::alarm response:  success: %s", params.get("status"));
    }

    public int getStatus() {
        // Returns 0 when no status was stored, as with the no-argument constructor.
        return params.getInt("status", 0);
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

}
