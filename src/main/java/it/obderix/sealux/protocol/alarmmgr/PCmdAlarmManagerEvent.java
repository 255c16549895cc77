/*
 * Holds an alarm event of type 78, subtype 20 received as a string map. The Map constructor copies
 * channels, id, state, timestamp and description into params unchanged as strings, and the getters
 * read them back, giving null for absent keys. Unlike the notify command, state and timestamp are
 * not parsed into numbers here. formatAsProtocol produces only the header and "|!", and
 * formatAsProtocolStar writes nothing. Parcel support transfers the type numbers and the bundle.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerEvent extends ProtocolCommand {

    public static int cmd_type = 78;
    private static int subcmd_type = 20;

    public static final String CmdCode = "78:20";

    public PCmdAlarmManagerEvent(String [] uuid){

    }

    public PCmdAlarmManagerEvent(Map<String,String> params){

        // The full map goes to the parent first; only five keys are then copied.
        super(params);
        if(params.containsKey("channels")){
            this.params.putString("channels",params.get("channels"));
        }
        if(params.containsKey("id")){
            this.params.putString("id",params.get("id"));
        }
        if(params.containsKey("state")){
            this.params.putString("state",params.get("state"));
        }
        if(params.containsKey("timestamp")){
            // timestamp stays a string, so callers must parse it themselves; getTimestamp returns
            // it exactly as received.
            this.params.putString("timestamp",params.get("timestamp"));
        }
        if(params.containsKey("description")){
            this.params.putString("description",params.get("description"));
        }
    }

    @Override
    public String formatAsProtocol() {

        // The output is the header plus "|!" regardless of what params holds.
        String protocolStr = CmdHeader(cmd_type, subcmd_type);

        protocolStr += "|";

        protocolStr += "!";

        return protocolStr;
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    /**
     * getChannels returns the raw channels text; nothing here splits it into a list.
     */
    public String getChannels(){
        return params.getString("channels");
    }
    public String getUUID(){
        return params.getString("id");
    }
    public String getState(){
        return params.getString("state");
    }
    public String getTimestamp(){
        return params.getString("timestamp");
    }
    public String getDescription(){
        return params.getString("description");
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
        public PCmdAlarmManagerEvent createFromParcel(Parcel in) {
            return new PCmdAlarmManagerEvent(in);
        }

        public PCmdAlarmManagerEvent[] newArray(int size) {
            return new PCmdAlarmManagerEvent[size];
        }
    };

    public PCmdAlarmManagerEvent(Parcel in) {
        // Reads in the same order writeToParcel writes: two ints, then the bundle.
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
