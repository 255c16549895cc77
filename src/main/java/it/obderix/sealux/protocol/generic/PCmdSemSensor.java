/*
 * Supplies the sensor command 13:30 for objects of type "semobj" on top of PCmdBaseSensor, whose
 * Map constructor does the parsing. The overrides report the codes, the object type and a log
 * label, and the Parcel methods copy the codes and the params Bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdSemSensor extends PCmdBaseSensor {

    public static final String CmdCode = "13:30";

    // sets the command codes inherited from the base class
    static {
        // The fields are static and inherited, so this class shares them with the base class and
        // any other subclass that assigns them. Each reads whichever value was set last, and
        // Parcel reads overwrite them too.
        cmd_type = 13;
        subcmd_type = 30;
    }

    public PCmdSemSensor(Map<String, String> osc) {
        super(osc);
    }

    @Override
    public String toString() {
        return String.format("Sem::sensor:  uuid: %s", getUUID());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType() {
        return subcmd_type;
    }

    @Override
    public String getCmdCode() {
        return CmdCode;
    }

    @Override
    public String getObjType() {
        return "semobj";
    }

    public PCmdSemSensor(Parcel source) {
        cmd_type = source.readInt();
        subcmd_type = source.readInt();
        params = source.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdSemSensor createFromParcel(Parcel source) {
            return new PCmdSemSensor(source);
        }

        @Override
        public PCmdSemSensor[] newArray(int size) {
            return new PCmdSemSensor[size];
        }
    };

}
