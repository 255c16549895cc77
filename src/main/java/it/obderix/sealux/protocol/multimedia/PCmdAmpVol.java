/*
 * Builds the amplifier volume command for a terminal and zone and parses its reply. One
 * constructor sets a volume level, another only marks the request as absolute, and the Map
 * constructor parses whichever of avtid, zoneid, vol and absolute the reply contains. The absolute
 * flag may be stored as the text "True" or as a boolean, and isDb reads both forms.
 * formatAsProtocol always writes avtid and zoneid, then vol and absolute when present.
 */
package it.obderix.sealux.protocol.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdAmpVol extends ProtocolCommand implements PCmdAVTerminalInterface {
    public static final String CmdCode = "7:1";
    public static int cmd_type = 7;
    private static int subcmd_type = 1;

    public PCmdAmpVol(int terminalId, int zoneId, float value) {
        super();
        params.putInt("avtid", terminalId);
        // A zoneId of -1 leaves the key out.
        if (zoneId != -1)
            params.putInt("zoneid", zoneId);
        params.putFloat("vol", value);
    }

    public PCmdAmpVol(int terminalId, int zoneId, boolean decibel) {
        super();
        params.putInt("avtid", terminalId);
        if (zoneId != -1)
            params.putInt("zoneid", zoneId);
        // Only true stores the key, so the text is always "True" here and false stores nothing.
        if (decibel)
            params.putString("absolute", (decibel) ? "True" : "False");
    }

    public PCmdAmpVol(Map<String, String> par) {
        if (par.containsKey("avtid")) {
            int avtID = Integer.parseInt(par.get("avtid"));
            params.putInt("avtid", avtID);
        }

        if (par.containsKey("zoneid")) {
            int zoneID = Integer.parseInt(par.get("zoneid"));
            params.putInt("zoneid", zoneID);
        }

        if (par.containsKey("vol")) {
            float volume = Float.parseFloat(par.get("vol"));
            params.putFloat("vol", volume);
        }

        if (par.containsKey("absolute")) {
            boolean absolute = Boolean.parseBoolean(par.get("absolute"));
            params.putBoolean("absolute", absolute);
        }
    }

    public int getZoneID() {
        return params.getInt("zoneid");
    }

    public float getVolume() {
        return params.getFloat("vol");
    }

    public boolean isDb() {
        if (!params.containsKey("absolute"))
            return false;
        // String.valueOf covers both stored forms: "True" from the constructor and true from the
        // Map constructor both parse to true, since parseBoolean ignores case.
        return Boolean.parseBoolean(String.valueOf(params.get("absolute")));
    }

    public String formatAsProtocol() {
        String cmd = CmdHeader(cmd_type, subcmd_type);
        String sep = "|";
        // zoneid is read with getInt, so a command built with zone -1 carries zoneid:0.
        cmd += sep + String.format("avtid:%d|zoneid:%d",
                params.getInt("avtid"),
                params.getInt("zoneid"));
        if (params.containsKey("vol"))
            cmd += sep + String.format("vol:%d", (int) (params.getFloat("vol")));
        if (params.containsKey("absolute"))
            cmd += sep + String.format("absolute:%s", isDb() ? "True" : "False");
        return cmd + "!";
    }

    @Override
    public String toString() {
        return String.format("AMP::volume: ID %s, value %f", params.getInt("zoneid"), params.getFloat("vol"));
    }

    public int getValue() {
        // Truncates the same way formatAsProtocol does.
        return (int) (params.getFloat("vol"));
    }

    @Override
    public int getAVTid() {
        return params.getInt("avtid");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAmpVol createFromParcel(Parcel in) {
            return new PCmdAmpVol(in);
        }

        public PCmdAmpVol[] newArray(int size) {
            return new PCmdAmpVol[size];
        }
    };

    public int getCmdType() {
        return PCmdAmpVol.cmd_type;
    }

    public PCmdAmpVol(Parcel in) {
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

}
