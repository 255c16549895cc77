/*
 * Asks for the number of alarms (type 78, subtype 15) over a set of channels and states, and holds
 * the total that comes back. The array constructor packs channels and states into list strings for
 * formatAsProtocol. The Map constructor parses an incoming total into a long for getTotal.
 * formatAsProtocolStar writes only the two type numbers as a MessagePack map. Parcel support
 * carries the type numbers and the bundle in a fixed order.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerAlarmNumber extends ProtocolCommand{

    public static int cmd_type = 78;
    private static int subcmd_type = 15;

    public static final String CmdCode = "78:15";


    public PCmdAlarmManagerAlarmNumber(String [] channels,int [] state){

        // remove channels=0 (empty list)
        if((channels != null && !Arrays.asList(channels).contains("0"))){
            params.putString("channels", ProtocolCommand.mkStringList(channels));
        }
        // mkIntList makes one string from the state array. It is stored under current_state, which
        // both formatAsProtocol and getState read.
        params.putString("current_state", ProtocolCommand.mkIntList(state));
    }

    public PCmdAlarmManagerAlarmNumber(Map<String,String> params){

        super(params);
        if(params.containsKey("total")){
            // Long.parseLong throws NumberFormatException for a non-numeric total, so the
            // constructor fails instead of storing the value. A missing total leaves getTotal
            // returning 0.
            this.params.putLong("total",Long.parseLong(params.get("total")));
        }
    }

    @Override
    public String formatAsProtocol() {

        String protocolStr = CmdHeader(cmd_type, subcmd_type)+"|";

        // Both separators are added whether or not the field is present, so each slot keeps its
        // position. Without channels the output is the header followed by "||current_state:...|!".
        protocolStr += params.containsKey("channels") ? "channels:"+params.getString("channels") : "";
        protocolStr += "|";
        protocolStr += params.containsKey("current_state") ? "current_state:"+params.getString("current_state") : "";
        protocolStr += "|";

        protocolStr += "!";

        return protocolStr;
    }

    public long getTotal(){
        return params.getLong("total");
    }

    public String getState(){
        return params.getString("current_state");
    }

    public String getDescription(){
        return params.getString("description");
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try {
            // The map size of 2 matches the two pairs written: cmd_type and subcmd_type.
            packer.writeMapBegin(2);

            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);


            packer.writeMapEnd();

        } catch (IOException e) {
            // The exception is printed only; the packer is returned anyway.
            e.printStackTrace();
        }
        return packer;
    }

    @Override
    public String toString(){
        return String.format("PCmdAlarmManagerEvent::number: %s", formatAsProtocol());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAlarmManagerAlarmNumber createFromParcel(Parcel in) {
            return new PCmdAlarmManagerAlarmNumber(in);
        }

        public PCmdAlarmManagerAlarmNumber[] newArray(int size) {
            return new PCmdAlarmManagerAlarmNumber[size];
        }
    };

    public PCmdAlarmManagerAlarmNumber(Parcel in) {
        // Reads in writeToParcel's order: cmd_type, subcmd_type, then the bundle.
        cmd_type = in.readInt();
        this.subcmd_type = in.readInt();
        this.params = in.readBundle();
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
