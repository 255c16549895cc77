/*
 * Holds an alarm notification (type 78, subtype 22) received as a string map, converting some
 * values to typed entries as it copies them. The Map constructor stores the channels and
 * description as strings, the id under the key uuid after prepareUUID, state as an int and
 * timestamp as a long. The getters read those typed entries back. formatAsProtocol emits only the
 * header and "|!", and formatAsProtocolStar writes nothing. Parcel support transfers the type
 * numbers and the bundle.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerNotify extends ProtocolCommand{

    public static int cmd_type = 78;
    private static int subcmd_type = 22;

    public static final String CmdCode = "78:22";

    public PCmdAlarmManagerNotify(String [] uuid){

    }

    public PCmdAlarmManagerNotify(Map<String,String> params){

        super(params);
        if(params.containsKey("ingress_channel")){
            this.params.putString("ingress_channel",params.get("ingress_channel"));
        }
        if(params.containsKey("egress_channel")){
            this.params.putString("egress_channel",params.get("egress_channel"));
        }
        if(params.containsKey("id")){
            // The incoming key is id but the stored key is uuid, so getUUID reads uuid; reading id
            // would give null.
            this.params.putString("uuid", ProtocolCommand.prepareUUID(params.get("id")));
        }
        if(params.containsKey("state")){
            // Integer.parseInt turns "2" into 2, but a non-numeric state such as "on" throws
            // NumberFormatException and aborts the constructor.
            this.params.putInt("state",Integer.parseInt(params.get("state")));
        }
        if(params.containsKey("timestamp")){
            // Long.parseLong behaves the same way for timestamp; because the value is stored as a
            // long, getTimestamp uses getLong.
            this.params.putLong("timestamp",Long.parseLong(params.get("timestamp")));
        }
        if(params.containsKey("description")){
            this.params.putString("description",params.get("description"));
        }
    }

    @Override
    public String formatAsProtocol() {

        // The output is the header plus "|!", with no fields.
        String protocolStr = CmdHeader(cmd_type, subcmd_type);

        protocolStr += "|";

        protocolStr += "!";

        return protocolStr;
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    public String getIngressChannel(){
    return params.getString("ingress_channel");
}

    public String getEgressChannel(){
        return params.getString("egress_channel");
    }

    public String getUUID(){
        return params.getString("uuid");
    }
    public int getState(){
        // Bundle.getInt returns 0 when state was absent, so a state of 0 cannot be told apart from
        // a missing one here.
        return params.getInt("state");
    }
    public long getTimestamp(){
        // getLong likewise returns 0 when no timestamp was stored.
        return params.getLong("timestamp");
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
        public PCmdAlarmManagerNotify createFromParcel(Parcel in) {
            return new PCmdAlarmManagerNotify(in);
        }

        public PCmdAlarmManagerNotify[] newArray(int size) {
            return new PCmdAlarmManagerNotify[size];
        }
    };

    public PCmdAlarmManagerNotify(Parcel in) {
        // Reads cmd_type, subcmd_type and then the bundle, in writeToParcel's order.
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
