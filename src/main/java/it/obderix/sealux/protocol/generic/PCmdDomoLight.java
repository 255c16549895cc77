/*
 * Builds the light command. Its constructors fill a Bundle of parameters (dev_id, value and, from
 * the map form, desc) from plain ints, from a string map or from a Light object, and setValue
 * changes the value afterwards. formatAsProtocol renders the CmdHeader text followed by the dev_id
 * and value fields. The Parcel code writes both command codes and then the Bundle, and the Parcel
 * constructor reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Light;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdDomoLight extends ProtocolCommand {

    /**
     * Static, so an assignment from the Parcel constructor changes it for every instance of this
     * class; CmdCode spells the pair 2 and 2 as text.
     */
    public static int cmd_type = 2;
    private static int subcmd_type = 2;

    public static final String CmdCode = "2:2";

    public PCmdDomoLight(int deviceId, int value){
        params.putInt("dev_id", deviceId);
        params.putInt("value", value);
    }

    /**
     * dev_id goes through Integer.parseInt, so a missing or non-numeric dev_id throws
     * NumberFormatException, and the map key description is stored under desc. A missing value
     * becomes 0, but a value that is present and not numeric still throws.
     */
    public PCmdDomoLight(Map<String, String> params){
        this.params.putInt("dev_id", Integer.parseInt(params.get("dev_id")));
        this.params.putString("desc", params.get("description"));
        if(params.containsKey("value")) {
            int value = Integer.parseInt(params.get("value"));
            this.params.putInt("value", value);
        }else{
            this.params.putInt("value", Integer.parseInt("0"));
        }
    }

    /**
     * Sets only dev_id; until setValue is called, getInt on the absent value key yields the Bundle
     * default 0, which matches LIGHT_OFF.
     */
    public PCmdDomoLight(Light light) {
        params.putInt("dev_id", light.getOid());
    }

    public static final int LIGHT_OFF = 0;
    public static final int LIGHT_ON = 1;

    /**
     * Example: dev_id 7 with value 1 gives the CmdHeader(2, 2) text followed by
     * |dev_id:7|value:1!.
     */
    @Override
    public String formatAsProtocol(){
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("dev_id:%d|value:%d",
                        params.getInt("dev_id"),
                        params.getInt("value"))
                + "!";
    }

    @Override
    public String toString(){
        return String.format("Domo::light: ID %s, value %d",
                params.getInt("dev_id"),
                params.getInt("value"));
    }

    public void setValue(int value){
        params.putInt("value", value);
    }

    public int getValue(){
        return params.getInt("value");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }
    
    /// ------------------------------
    /// parcelable stuff

    public PCmdDomoLight(Parcel in){
        // Reads in exactly the order writeToParcel writes (the two ints, then the Bundle), so
        // changing one side alone would misalign the fields.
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
        public PCmdDomoLight createFromParcel(Parcel source) {
            return new PCmdDomoLight(source);
        }

        @Override
        public PCmdDomoLight[] newArray(int size) {
            return new PCmdDomoLight[size];
        }
    };
}
