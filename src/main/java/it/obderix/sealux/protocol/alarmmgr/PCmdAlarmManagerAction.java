/*
 * Builds an outgoing alarm-manager action command with type 78 and subtype 6, and renders it as a
 * pipe-separated text line. The five-argument constructor fills the inherited params bundle, and
 * formatAsProtocol reads those same keys back; toString wraps that text. writeToParcel and the
 * Parcel constructor move the two type numbers and the bundle through an Android Parcel, in the
 * same order.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerAction extends ProtocolCommand{

    public static int cmd_type = 78;
    private static int subcmd_type = 6;

    /**
     * Pairs the type and subtype as "type:subtype" text, matching cmd_type 78 and subcmd_type 6.
     */
    public static final String CmdCode = "78:6";

    public PCmdAlarmManagerAction(int action, String uuid, String channelId, long timestamp, String description) {

        // action and timestamp are stored as int and long, so formatAsProtocol reads them with
        // getInt and getLong; getString on these keys would give null.
        params.putInt("action", action);
        params.putLong("timestamp", timestamp);
        params.putString("channel", channelId);
        params.putString("id", uuid);
        params.putString("description", description);
    }

    public PCmdAlarmManagerAction(Map<String,String> params){

    }

    @Override
    public String formatAsProtocol() {

        String protocolStr = CmdHeader(cmd_type, subcmd_type);
        // Fields are written in the fixed order channel, id, timestamp, description, action. With
        // action 2 and timestamp 1500 the tail is "|timestamp:1500|description:...|action:2|!". A
        // null string value is concatenated as the text "null".
        protocolStr += "|channel:"+params.getString("channel")+
                "|id:"+params.getString("id")+
                "|timestamp:"+params.getLong("timestamp")+
                "|description:"+params.getString("description")+
                "|action:"+params.getInt("action")+"|!";
        return protocolStr;
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString(){
        return String.format("PCmdAlarmManagerWatch::action: %s", formatAsProtocol());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAlarmManagerAction createFromParcel(Parcel in) {
            return new PCmdAlarmManagerAction(in);
        }

        public PCmdAlarmManagerAction[] newArray(int size) {
            return new PCmdAlarmManagerAction[size];
        }
    };

    public PCmdAlarmManagerAction(Parcel in) {
        // Reads in exactly the order writeToParcel writes: two ints, then the bundle.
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
