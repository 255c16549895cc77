/*
 * Represents an instrument-info command whose identifier, type and value are kept in the bundle.
 * They are filled either from a received map or from an Instrument object, and the getters read
 * them back. Parceling writes the two static codes and the bundle; reading a parcel assigns those
 * static codes for every instance.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdInstrumentInfo extends ProtocolCommand {
    /**
     * 0x08 and 0x03 are 8 and 3, matching this code.
     */
    public static final String CmdCode = "8:3";

    public static int cmd_type = 0x08;
    private static int subcmd_type = 0x03;

    public PCmdInstrumentInfo(Map<String, String> p) {
        super();
        // Requires an "instrumentid" entry holding an integer. Integer.parseInt throws
        // NumberFormatException when it is missing or not numeric.
        params.putInt("instrumentid", Integer.parseInt(p.get("instrumentid")));
        params.putString("inst_type", p.get("inst_type"));
        params.putString("value", p.get("value"));
    }

    public PCmdInstrumentInfo(Instrument instrument) {
        super();
        // The object id is stored under "instrumentid", as in the map constructor.
        params.putInt("instrumentid", instrument.getOid());
        params.putString("value", instrument.getValue());
        params.putString("inst_type", instrument.getInst_type());
    }

    public String formatAsProtocol() {
        // The bundle contents are not part of the text; only the type and sub-type are sent.
        return CmdHeader(cmd_type, subcmd_type) + "!";
    }

    public String toString() {
        return String.format("Instrument::info: IID %d", params.getInt("instrumentid"));
    }

    public String getSettings() {
        return params.getString("settings");
    }

    public String getInst_type() {
        return params.getString("inst_type");
    }

    public String getValue() {
        return params.getString("value");
    }

    public int getCmdType() {
        return cmd_type;
    }

    // Parcelable
    public PCmdInstrumentInfo(Parcel in) {
        super();
        // Reads in the same order writeToParcel writes: type, sub-type, bundle.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        this.params = in.readBundle();
    }


    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public PCmdInstrumentInfo createFromParcel(Parcel in) {
            return new PCmdInstrumentInfo(in);
        }

        public PCmdInstrumentInfo[] newArray(int size) {
            return new PCmdInstrumentInfo[size];
        }
    };
}
