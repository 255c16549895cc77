/*
 * Describes an alarm system received as a key/value map (19:2). It stores the id, a uuid derived
 * from that id, the programs text, the name and the online flag in params for the getters to read.
 * formatAsProtocolStar writes nothing and returns the packer as given.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.core.MessageBufferPacker;

@SuppressLint("ParcelCreator")
public class PCmdAisAlarmSystem extends ProtocolCommand {
    public static final int cmd_type = 19;
    private static final int subcmd_type = 2;
    public static final String CmdCode = cmd_type+":"+ subcmd_type;


    public MessageBufferPacker formatAsProtocolStar(MessageBufferPacker packer) {
        return packer;
    }


    public PCmdAisAlarmSystem(){
    }

    public PCmdAisAlarmSystem(Map<String, String> kv_map) {
        // A numeric id is also kept as an int. A non-numeric id skips that entry but still yields
        // a uuid. Without an id, neither id nor uuid is stored.
        if (kv_map.containsKey("id")) {
            String id = kv_map.get("id");
            try {
                params.putInt("id", Integer.parseInt(id));
            } catch (NumberFormatException ignored) {}
            String uuid = prepareUUID(id);
            params.putString("uuid", uuid);
        }
        params.putString("programs", kv_map.get("programs"));
        params.putString("name", kv_map.get("name"));
        // parseBoolean yields true only for "true" in any letter case, so a missing online key
        // gives false.
        params.putBoolean("online", Boolean.parseBoolean(kv_map.get("online")));
    }

    @Override
    public String toString() {
        return String.format("AIS::sensor:  uuid: %s", params.get("uuid"));
    }

    public String getPrograms() {
        return params.getString("programs");
    }

    public String getUUID() {
        return params.getString("uuid");
    }

    public String getName() {
        return params.getString("name");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

}
