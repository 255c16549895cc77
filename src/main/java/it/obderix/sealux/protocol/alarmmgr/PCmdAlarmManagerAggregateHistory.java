/*
 * Requests aggregated alarm history (type 78, subtype 14) and also holds the fields of a history
 * entry received back. The array constructors build the request from an optional channel list and
 * a limit, and one form adds a starting uuid. formatAsProtocol turns that request into text, while
 * formatAsProtocolStar writes a MessagePack map instead. The Map constructor copies the keys of an
 * incoming entry into params, where the string getters read them. Parceling carries the two type
 * numbers and the bundle.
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
public class PCmdAlarmManagerAggregateHistory extends ProtocolCommand{

    public static int cmd_type = 78;
    private static int subcmd_type = 14;

    public static final String CmdCode = "78:14";


    public PCmdAlarmManagerAggregateHistory(String [] channels,long limit){

        // remove channels=0 (empty list)
        if((channels != null && !Arrays.asList(channels).contains("0"))){
            // mkStringList turns the array into a single string, so formatAsProtocol can print it
            // with getString.
            params.putString("channels", ProtocolCommand.mkStringList(channels));
        }
        // limit is kept as text, e.g. 25 becomes "25", which is why formatAsProtocol reads it with
        // getString.
        params.putString("limit", Long.toString(limit));
    }

    public PCmdAlarmManagerAggregateHistory(String [] channels,long limit, String uuidHash){

        // remove channels=0 (empty list)
        if((channels != null && !Arrays.asList(channels).contains("0"))){
            params.putString("channels", ProtocolCommand.mkStringList(channels));
        }
        // from_uuid is stored under the key that formatAsProtocol checks last and getFromUUID
        // reads.
        params.putString("from_uuid", uuidHash);
        params.putString("limit", Long.toString(limit));
    }

    public PCmdAlarmManagerAggregateHistory(Map<String,String> params){

        // The parent constructor receives the whole map first. Only the seven listed keys are then
        // copied, each as a string, and a key missing from the map leaves its getter returning
        // null.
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
        if(params.containsKey("from_uuid")){
            this.params.putString("from_uuid",params.get("from_uuid"));
        }
    }

    @Override
    public String formatAsProtocol() {

        // Each present field adds "name:value|", except from_uuid, which comes last and takes no
        // trailing bar. For example, limit 25 without channels or from_uuid gives the header
        // followed by "|limit:25|!".
        String protocolStr = CmdHeader(cmd_type, subcmd_type)+"|";

        protocolStr += params.containsKey("channels") ? "channels:"+params.getString("channels")+"|" : "";
        protocolStr += params.containsKey("limit") ? "limit:"+params.getString("limit")+"|" : "";
        protocolStr += params.containsKey("from_uuid") ? "from_uuid:"+params.getString("from_uuid") : "";

        protocolStr += "!";

        return protocolStr;
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        // idlist is read as a string array; when the bundle has none, an empty array keeps the
        // third map entry present.
        String idlist[] = params.getStringArray("idlist");
        if (idlist == null) {
            idlist = new String[0];
        }

        try {
            // The 3 must equal the key/value pairs written below: cmd_type, subcmd_type and
            // idlist.
            packer.writeMapBegin(3);

            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);


            packer.write("idlist");
            // The array header declares idlist.length elements, and the loop writes exactly that
            // many strings.
            packer.writeArrayBegin(idlist.length);
            for(String uuid : idlist){
                packer.write(uuid);
            }
            packer.writeArrayEnd();

            packer.writeMapEnd();

        } catch (IOException e) {
            // An IOException is only printed; the packer is still returned, possibly holding a
            // partly written map.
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


    public String getFromUUID() {
        return params.getString("from_uuid");
    }


    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAlarmManagerAggregateHistory createFromParcel(Parcel in) {
            return new PCmdAlarmManagerAggregateHistory(in);
        }

        public PCmdAlarmManagerAggregateHistory[] newArray(int size) {
            return new PCmdAlarmManagerAggregateHistory[size];
        }
    };

    public PCmdAlarmManagerAggregateHistory(Parcel in) {
        // Reads the two ints and the bundle in the order writeToParcel writes them; any other
        // order would mix up the values.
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
