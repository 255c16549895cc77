/*
 * Removes a named context whose only parameter is name, set directly or copied from a string map
 * when that key exists. formatAsProtocol renders it as the CmdHeader text plus name:..., and
 * formatAsProtocolStar writes a three-entry MessagePack map of cmd_type, subcmd_type and name.
 * Parcel writing and reading keep the order: codes first, then the Bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdEMDestroyContext extends ProtocolCommand {

    public static int cmd_type = 11;
    private static int subcmd_type = 5;;

    public static final String CmdCode = "11:5";

    public PCmdEMDestroyContext(String tName){
        params.putString("name", tName);
    }

    /**
     * Without a name key the Bundle stays empty, and getName returns null, which formatAsProtocol
     * prints as name:null.
     */
    public PCmdEMDestroyContext(Map<String, String> params){
        if(params.containsKey("name"))
            this.params.putString("name", params.get("name"));
    }

    @Override
    public String formatAsProtocol(){
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("name:%s", getName())
                + "!";
    }


    @Override
    public Packer formatAsProtocolStar(Packer packer){
        try {
             // Three pairs follow, so the declared size is 3; the count and the writes must change
             // together.
             packer.writeMapBegin(3);
             {
                 packer.write("cmd_type");
                 packer.write(cmd_type);

                 packer.write("subcmd_type");
                 packer.write(subcmd_type);

                 packer.write("name");
                 packer.write(getName());
             }
            packer.writeMapEnd();
        } catch (IOException e) {
            // Wrapping lets a packer failure reach the caller as an unchecked exception instead of
            // returning a half-written map.
            throw new RuntimeException(e);
        }
         
         return packer;
    }

    public String getName(){
        return params.getString("name");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }


    /// ------------------------------
    /// parcelable stuff

    public PCmdEMDestroyContext(Parcel in){
        // Must read in the same order writeToParcel uses.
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
        public PCmdEMDestroyContext createFromParcel(Parcel source) {
            return new PCmdEMDestroyContext(source);
        }

        @Override
        public PCmdEMDestroyContext[] newArray(int size) {
            return new PCmdEMDestroyContext[size];
        }
    };


	@Override
	public String toString() {
		return "PCmdEMRuleContext::get";
	}
}
