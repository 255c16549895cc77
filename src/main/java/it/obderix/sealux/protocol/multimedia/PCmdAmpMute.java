/*
 * Builds the amplifier mute command for a terminal, optionally limited to one zone, and parses its
 * reply. The bundle holds the mute state as 1 or 0, which becomes "on" or "off" only when
 * formatted. The typed constructor, the Map constructor and isMute all share that integer form.
 * Zone and mute fields are written only when present in the bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdAmpMute extends ProtocolCommand implements PCmdAVTerminalInterface {
    public static final String CmdCode = "7:2";

    public static int cmd_type = 7;
    private static int subcmd_type = 2;

    public PCmdAmpMute(int terminalId, @Nullable Integer zoneId, @Nullable Boolean value) {
        super();
        params.putInt("avtid", terminalId);
        // A null or -1 zone means no zone field, and a null value means no mute field, so the
        // command then carries only the terminal id.
        if(zoneId != null && zoneId != -1) params.putInt("zoneid", zoneId);
        if(value != null) params.putInt("mute", boolToInt(value));
    }

    public PCmdAmpMute(Map<String, String> par) {
        params.putInt("avtid", Integer.parseInt(par.get("avtid")));
        if(par.containsKey("zoneid")) {
            int ID = Integer.parseInt(par.get("zoneid"));
            params.putInt("zoneid", ID);
        }
        if(par.containsKey("mute")) {
            // Only the exact text "off" maps to 0; any other text, such as "on", maps to 1.
            int value = par.get("mute").equals("off") ? 0 : 1;
            params.putInt("mute", value);
        }
    }

    public String formatAsProtocol() {
        String cmd = CmdHeader(cmd_type, subcmd_type);
        String sep = "|";
        cmd += sep + String.format("avtid:%d", params.getInt("avtid"));
        if(params.containsKey("zoneid")) {
            cmd += sep + String.format("zoneid:%d", params.getInt("zoneid"));
        }
        if(params.containsKey("mute"))
            cmd += sep + "mute:" + intToOnOffString(params.getInt("mute"));
        return cmd + "!";
    }

    @Override
    public String toString() {
        // A missing zoneid or mute key prints as 0, Bundle's int default.
        return String.format("AMP::mute: ID %d, value %d", params.getInt("zoneid"), params.getInt("mute"));
    }

    public boolean isMute() {
        return intToBool(params.getInt("mute"));
    }

    public int getZoneID() {
        return params.getInt("zoneid");
    }

    @Override
    public int getAVTid() {
        return params.getInt("avtid");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAmpMute createFromParcel(Parcel in) {
            return new PCmdAmpMute(in);
        }

        public PCmdAmpMute[] newArray(int size) {
            return new PCmdAmpMute[size];
        }
    };

    public int getCmdType() {
        return PCmdAmpMute.cmd_type;
    }

    public PCmdAmpMute(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    private int boolToInt (boolean value) { return (value) ? 1 : 0; }

    /**
     * Any positive value counts as muted, matching intToOnOffString.
     */
    private boolean intToBool (int value) { return (value > 0); }

    private String intToOnOffString (int value) { return (value > 0) ? "on" : "off"; }
}
