/*
 * Requests alarm history (type 78, subtype 12) for a channel list with a limit and an optional
 * "to" bound, and also holds the fields of a returned history entry. The array constructors store
 * every request value as a string, and formatAsProtocol prints them in the order channels, limit,
 * to. The Map constructor copies six entry keys for the string getters. formatAsProtocolStar
 * writes a three-entry MessagePack map holding the type numbers and an idlist array. Parcel
 * support moves the type numbers and the bundle in a fixed order.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerHistory extends ProtocolCommand{

    public static int cmd_type = 78;
    private static int subcmd_type = 12;

    public static final String CmdCode = "78:12";


    /**
     * Command to get historical alarm.
     * @param channels
     * @param limit
     */
    public PCmdAlarmManagerHistory(String [] channels,long limit){


        // Unlike the aggregate history request, channels is always stored here, with no check for
        // a "0" entry; mkStringList receives the array as given.
        params.putString("channels", ProtocolCommand.mkStringList(channels));
        params.putString("limit", Long.toString(limit));
    }

    public PCmdAlarmManagerHistory(String [] channels,long limit, long to){

        params.putString("channels", ProtocolCommand.mkStringList(channels));
        // to is kept as text, e.g. 900 becomes "900", and formatAsProtocol reads it back with
        // getString.
        params.putString("to", Long.toString(to));
        params.putString("limit", Long.toString(limit));
    }

    public PCmdAlarmManagerHistory(Map<String,String> params){

        // The parent gets the whole map first. Six keys are then copied as strings, and any key
        // that is missing makes its getter return null.
        super(params);
        if(params.containsKey("ingress_channel")){
            this.params.putString("ingress_channel",params.get("ingress_channel"));
        }
        if(params.containsKey("egress_channel")){
            this.params.putString("egress_channel",params.get("egress_channel"));
        }
        if(params.containsKey("id")){
            this.params.putString("id",params.get("id"));
        }
        if(params.containsKey("state")){
            this.params.putString("state",params.get("state"));
        }
        if(params.containsKey("timestamp")){
            this.params.putString("timestamp",params.get("timestamp"));
        }
        if(params.containsKey("description")){
            this.params.putString("description",params.get("description"));
        }
    }

    @Override
    public String formatAsProtocol() {

        // Each slot is followed by a bar except the last. With channels and limit 50 but no to,
        // the text ends "limit:50|!"; with to 900 it ends "limit:50|to:900!".
        String protocolStr = CmdHeader(cmd_type, subcmd_type)+"|";

        protocolStr += params.containsKey("channels") ? "channels:"+params.getString("channels") : "";
        protocolStr += "|";
        protocolStr += params.containsKey("limit") ? "limit:"+ params.getString("limit") : "";
        protocolStr += "|";
        protocolStr += params.containsKey("to") ? "to:"+params.getString("to") : "";
        protocolStr += "!";

        return protocolStr;
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        // A missing idlist becomes an empty array, so the map still carries three entries.
        String idlist[] = params.getStringArray("idlist");
        if(idlist == null){
            idlist = new String[0];
        }

        try {
            // The 3 must match the pairs written: cmd_type, subcmd_type and idlist.
            packer.writeMapBegin(3);

            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);


            packer.write("idlist");
            // The declared array length equals the number of strings the loop writes.
            packer.writeArrayBegin(idlist.length);
            for(String uuid : idlist){
                packer.write(uuid);
            }
            packer.writeArrayEnd();

            packer.writeMapEnd();

        } catch (IOException e) {
            // The exception is printed only; the packer is returned regardless.
            e.printStackTrace();
        }
        return packer;
    }

    public int getCount(){
    return 10;
}

    @Override
    public String toString(){
        return String.format("PCmdAlarmManagerEvent::notify: %s", formatAsProtocol());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public String getIngressChannel(){
        return params.getString("ingress_channel");
    }
    public String getEgressChannel(){
        return params.getString("egress_channel");
    }
    public String getChannelId(){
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

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAlarmManagerHistory createFromParcel(Parcel in) {
            return new PCmdAlarmManagerHistory(in);
        }

        public PCmdAlarmManagerHistory[] newArray(int size) {
            return new PCmdAlarmManagerHistory[size];
        }
    };

    public PCmdAlarmManagerHistory(Parcel in) {
        // Reads two ints and then the bundle, matching writeToParcel's order.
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
