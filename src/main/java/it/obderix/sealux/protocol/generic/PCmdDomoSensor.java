/*
 * Specialises PCmdBaseSensor for the 2:30 sensor command. The static block sets the shared codes,
 * the map constructor hands parsing to the base class, and the getters report the codes, CmdCode
 * and the object type string. Parcel support writes and reads the two codes and then the parameter
 * Bundle in the same order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Abstract a DomoSensor Object.
 *
 */
@SuppressLint("ParcelCreator")
public class PCmdDomoSensor extends PCmdBaseSensor {

    // sets the command codes inherited from PCmdBaseSensor
    static {
        // Runs once, when the class is first initialised, before any instance is built.
        cmd_type = 2;
        subcmd_type = 30;
    }

    public static final String CmdCode = "2:30";

    @Override
    public String getObjType(){
        return "asobj";
    }

    public PCmdDomoSensor(Map<String, String> params){
        super(params);
    }

    @Override
    public String toString(){
        return String.format("Domo::sensor:  uuid: %s", getUUID());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType(){
        return subcmd_type;
    }

    @Override
    public String getCmdCode(){
        return CmdCode;
    }
    
    /// ------------------------------
    /// parcelable stuff

    public PCmdDomoSensor(Parcel in){
        // Overwrites the static codes with the parcelled values before restoring the Bundle, in
        // the order writeToParcel uses.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        this.params = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents(){
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public PCmdDomoSensor createFromParcel(Parcel source) {
            return new PCmdDomoSensor(source);
        }

        @Override
        public PCmdDomoSensor[] newArray(int size) {
            return new PCmdDomoSensor[size];
        }
    };
}
