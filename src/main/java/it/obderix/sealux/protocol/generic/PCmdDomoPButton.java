/*
 * Builds the push-button command, which keeps a device id and a value in a Bundle;
 * formatAsProtocol renders them as the CmdHeader text plus dev_id and value fields ending in '!'.
 * Values come from the int constructor, from a parsed string map, or from press, which stores
 * BTN_PRESS. A command built from a PButton has only its dev_id until then. Parcel support writes
 * both command codes and the Bundle, and reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.PButton;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoPButton extends ProtocolCommand {

    public static int cmd_type = 2;
    private static int subcmd_type = 13;

    public static final String CmdCode = "2:13";

    private static final String KEY_VALUE = "value";

    public PCmdDomoPButton(int deviceId, int value){
        params.putInt("dev_id", deviceId);
        params.putInt(KEY_VALUE, value);
    }

    /**
     * dev_id must parse or NumberFormatException propagates. For value, any failure, including an
     * absent key (parseInt of null throws), falls back to 0.
     */
    public PCmdDomoPButton(Map<String, String> params){
        this.params.putInt("dev_id", Integer.parseInt(params.get("dev_id")));
        this.params.putString("desc", params.get("description"));
        try {
            int value = Integer.parseInt(params.get(KEY_VALUE));
            this.params.putInt(KEY_VALUE, value);
        }catch(Throwable t){
            this.params.putInt(KEY_VALUE, 0);
        }
    }

    public PCmdDomoPButton(PButton pb) {
        params.putInt("dev_id", pb.getOid());
    }

    public static final int BTN_PRESS = 1;

    @Override
    public String formatAsProtocol(){
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("dev_id:%d|value:%d",
                        params.getInt("dev_id"),
                        params.getInt(KEY_VALUE))
                + "!";
    }

    @Override
    public String toString(){
        return String.format("Domo::push button: ID %s, value %d",
                params.getInt("dev_id"),
                params.getInt(KEY_VALUE));
    }

    /**
     * Overwrites any earlier value with BTN_PRESS, so formatAsProtocol then emits value:1.
     */
    public void press(){
        params.putInt(KEY_VALUE, BTN_PRESS);
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public int getValue(){
        return params.getInt(KEY_VALUE);
    }

    /// ------------------------------
    /// parcelable stuff

    public PCmdDomoPButton(Parcel in){
        // Assigns the static codes from the parcel, so every PCmdDomoPButton sees what the last
        // parcel held; the read order must mirror writeToParcel.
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
        public PCmdDomoPButton createFromParcel(Parcel source) {
            return new PCmdDomoPButton(source);
        }

        @Override
        public PCmdDomoPButton[] newArray(int size) {
            return new PCmdDomoPButton[size];
        }
    };
}
