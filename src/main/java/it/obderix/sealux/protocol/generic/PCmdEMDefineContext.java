/*
 * Defines a named context with a code and two metadata strings, and renders it either as a
 * '|'-separated text command or as a MessagePack map. Both renderers read the four values through
 * the getters in the order name, metakeys, metavalues, code, preceded by the header or by cmd_type
 * and subcmd_type. The map constructor stores only name, so the other three getters return null
 * for commands built that way. The Parcel code writes both codes and then the Bundle, and the
 * Parcel constructor reads them back in the same order.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdEMDefineContext extends ProtocolCommand {

    public static int cmd_type = 11;
    private static int subcmd_type = 4;;

    public static final String CmdCode = "11:4";

    public PCmdEMDefineContext(String tName, String Code, String keys, String values){
        params.putString("name", tName);
        params.putString("code", Code);
        params.putString("metakeys", keys);
        params.putString("metavalues", values);
    }

    /**
     * Only name is copied, and only when present; code and the meta fields stay unset.
     */
    public PCmdEMDefineContext(Map<String, String> params){
        if(params.containsKey("name"))
            this.params.putString("name", params.get("name"));
    }

    @Override
    public String formatAsProtocol(){
        // Example: name t, keys k, values v and code c give the CmdHeader(11, 4) text followed by
        // |name:t|metakeys:k|metavalues:v|code:c!; an unset value prints as null through
        // String.format.
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("name:%s", getName())
                + "|"
                + String.format("metakeys:%s", getMetaKeys())
                + "|"
                + String.format("metavalues:%s", getMetaValues())
                + "|"
                + String.format("code:%s", getCode())
                + "!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer){
        try {
             // The count 6 must equal the key/value pairs written below, so adding a field means
             // raising it.
             packer.writeMapBegin(6);
             {
                 packer.write("cmd_type");
                 packer.write(cmd_type);

                 packer.write("subcmd_type");
                 packer.write(subcmd_type);

                 packer.write("name");
                 packer.write(getName());

                 packer.write("metakeys");
                 packer.write(getMetaKeys());

                 packer.write("metavalues");
                 packer.write(getMetaValues());

                 packer.write("code");
                 packer.write(getCode());
             }
            packer.writeMapEnd();
        } catch (IOException e) {
            // IOException is checked, so it is wrapped to fit the method signature and propagates
            // to the caller.
            throw new RuntimeException(e);
        }
        return packer;
    }

    public String getName(){
        return params.getString("name");
    }

    public String getCode(){
        return params.getString("code");
    }

    public String getMetaKeys(){
        return params.getString("metakeys");
    }

    public String getMetaValues(){
        return params.getString("metavalues");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }


    /// ------------------------------
    /// parcelable stuff

    public PCmdEMDefineContext(Parcel in){
        // The static codes are replaced by what the parcel holds, read in the order writeToParcel
        // uses.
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
        public PCmdEMDefineContext createFromParcel(Parcel source) {
            return new PCmdEMDefineContext(source);
        }

        @Override
        public PCmdEMDefineContext[] newArray(int size) {
            return new PCmdEMDefineContext[size];
        }
    };


	@Override
	public String toString() {
		return "PCmdEMDefineContext::get";
	}
}
