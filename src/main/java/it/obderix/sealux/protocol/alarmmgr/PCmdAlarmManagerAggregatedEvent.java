/*
 * Carries an aggregated alarm event of type 78, subtype 21 that arrives as a string map. The Map
 * constructor copies channel, id and events into params as strings, and getChannel, getUUID and
 * getEvents read them back, returning null for any key the map lacked. formatAsProtocol emits only
 * the header and "|!", and formatAsProtocolStar returns the packer with nothing written, so
 * neither output method carries these fields. Parcel support moves the type numbers and the
 * bundle.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerAggregatedEvent extends ProtocolCommand {

    public static int cmd_type = 78;
    private static int subcmd_type = 21;

    public static final String CmdCode = "78:21";

    public PCmdAlarmManagerAggregatedEvent(String [] uuid){

    }

    public PCmdAlarmManagerAggregatedEvent(Map<String,String> params){

        // The parent receives the full map before the three known keys are copied.
        super(params);
        if(params.containsKey("channel")){
            this.params.putString("channel",params.get("channel"));
        }
        if(params.containsKey("id")){
            this.params.putString("id",params.get("id"));
        }
        if(params.containsKey("events")){
            // events is kept as one unparsed string, and getEvents returns it exactly as received.
            this.params.putString("events",params.get("events"));
        }
    }

    @Override
    public String formatAsProtocol() {

        // The result is the header followed by "|!", with no fields, whatever params holds.
        String protocolStr = CmdHeader(cmd_type, subcmd_type);

        protocolStr += "|";

        protocolStr += "!";

        return protocolStr;
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    public String getChannel(){
        return params.getString("channel");
    }
    public String getUUID(){
        return params.getString("id");
    }

    public String getEvents(){
        return params.getString("events");
    }

    @Override
    public String toString(){
        return String.format("PCmdAlarmManagerEvent::notify: %s", formatAsProtocol());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAlarmManagerAggregatedEvent createFromParcel(Parcel in) {
            return new PCmdAlarmManagerAggregatedEvent(in);
        }

        public PCmdAlarmManagerAggregatedEvent[] newArray(int size) {
            return new PCmdAlarmManagerAggregatedEvent[size];
        }
    };

    public PCmdAlarmManagerAggregatedEvent(Parcel in) {
        // Reads the two ints and then the bundle, matching the order of writeToParcel.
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
