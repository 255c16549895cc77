/*
 * Builds the toggle-button command, keeping dev_id, value and, from the map form, desc in the
 * parameter Bundle. Values come from the int constructor, from a parsed string map, or from
 * setValue, typically BTN_ON or BTN_OFF. A command built from a TButton holds only dev_id, so its
 * value reads as 0 until set. formatAsProtocol renders the CmdHeader text and the two fields, and
 * the Parcel code writes both command codes before the Bundle and reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoTButton extends ProtocolCommand {

    public static int cmd_type = 2;
    private static int subcmd_type = 9;

    public static final String CmdCode = "2:9";

    private static final String KEY_VALUE = "value";

    public PCmdDomoTButton(int deviceId, int value){
        params.putInt("dev_id", deviceId);
        params.putInt(KEY_VALUE, value);
    }

    /**
     * dev_id must be numeric or the exception propagates, while any failure parsing value,
     * including an absent key, leaves it at 0 (BTN_OFF).
     */
    public PCmdDomoTButton(Map<String, String> params){
        this.params.putInt("dev_id", Integer.parseInt(params.get("dev_id")));
        this.params.putString("desc", params.get("description"));
        try {
            int value = Integer.parseInt(params.get(KEY_VALUE));
            this.params.putInt(KEY_VALUE, value);
        }catch(Throwable t){
            this.params.putInt(KEY_VALUE, 0);
        }
    }

    public PCmdDomoTButton(TButton tb) {
        params.putInt("dev_id", tb.getOid());
    }

    public static final int BTN_ON = 1;
    public static final int BTN_OFF = 0;

    /**
     * Example: dev_id 4 with value BTN_ON gives the CmdHeader(2, 9) text followed by
     * |dev_id:4|value:1!.
     */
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
        return String.format("Domo::toggle button: ID %s, value %d",
                params.getInt("dev_id"),
                params.getInt(KEY_VALUE));
    }

    public void setValue(int value){
        params.putInt(KEY_VALUE, value);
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

    public PCmdDomoTButton(Parcel in){
        // These are static fields, so reading a parcel resets the codes for all instances; the
        // sequence must stay in step with writeToParcel.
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
        public PCmdDomoTButton createFromParcel(Parcel source) {
            return new PCmdDomoTButton(source);
        }

        @Override
        public PCmdDomoTButton[] newArray(int size) {
            return new PCmdDomoTButton[size];
        }
    };
}
