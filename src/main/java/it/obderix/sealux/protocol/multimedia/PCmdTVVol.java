/*
 * Sends volume levels for a list of TVs on an AV terminal as a pipe-delimited text command, and
 * also holds a single volume parsed from an incoming map. It round-trips through an Android
 * Parcel.
 */
package it.obderix.sealux.protocol.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdTVVol extends ProtocolCommand implements PCmdAVTerminalInterface {

    public final static String CmdCode = "6:2";

    public static int cmd_type = 6;
    private static int subcmd_type = 2;

    public PCmdTVVol(int avtId, String[] tvList, int[] tvVolList) {
        params.putInt("avtid", avtId);
        params.putStringArray("tvlist",tvList);
        params.putIntArray("tvvollist",tvVolList);
    }

    /**
     * Integer.parseInt throws NumberFormatException if vol is missing or not numeric. getValue
     * reads this key, so commands built by the list constructor return 0.
     */
    public PCmdTVVol(Map<String,String> jsonMap) {
        super();
        params.putInt("vol",Integer.parseInt(jsonMap.get("vol")));
    }

    @Override
    public String formatAsProtocol() {
        String cmd = "";
        cmd += CmdHeader(cmd_type, subcmd_type);
        // With avtid 3, this appends "|avtid:3". The list parts follow only when their keys exist,
        // so a command built from a map gives "avtid:0" and no lists.
        cmd += "|" + String.format("avtid:%d", params.getInt("avtid"));
        if(params.containsKey("tvlist"))
            cmd += "|" + String.format("tvlist:%s", mkStringList(params.getStringArray("tvlist")));
        if(params.containsKey("tvvollist"))
            cmd += "|" + String.format("tvvollist:%s", mkIntList(params.getIntArray("tvvollist")));
        cmd += "!";
        return cmd;
    }

    @Override
    public String toString() {
        return String.format("TV::vol: ID %s, value %d", params.getInt("tvlist"), params.getInt("tvvollist"));
    }

    @Override
    public int getAVTid() {
        return params.getInt("avtid");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public int getValue() {
        return params.getInt("vol");
    }

    // PARCELABLE
    public static final Parcelable.Creator<PCmdTVVol> CREATOR =
            new Parcelable.Creator<PCmdTVVol>() {

                public PCmdTVVol createFromParcel(Parcel p) {
                    return new PCmdTVVol(p);
                }

                public PCmdTVVol[] newArray(int size) {
                    return new PCmdTVVol[size];
                }
            };

    public PCmdTVVol (Parcel parcel) {
        super ();
        // cmd_type and subcmd_type are static, so this sets them for the whole class.
        // writeToParcel writes the two ints and then the bundle, in this same order.
        cmd_type = parcel.readInt();
        subcmd_type = parcel.readInt();
        params = parcel.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

}
