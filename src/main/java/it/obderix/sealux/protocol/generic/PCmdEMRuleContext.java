/*
 * Holds a rule context whose metadata arrives as two parallel ';'-separated strings, metakeys and
 * metavalues, which the map constructor unpacks into separate Bundle entries. Callers read the
 * entries back by key with getStringMetaData or getIntMetaData. The text form carries only the
 * header and the MessagePack form only the two codes, so the metadata is not sent back out.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdEMRuleContext extends ProtocolCommand {

    public static int cmd_type = 11;
    private static int subcmd_type = 1;;

    public static final String CmdCode = "11:1";

    // metakeys and metavalues are ';'-separated lists stored as key/value pairs
    public PCmdEMRuleContext(Map<String, String> params){
        if(params.containsKey("name"))
            this.params.putString("name", params.get("name"));

        // Pairs are stored only when both lists have the same length: "a;b" with "1;2" gives a=1
        // and b=2, while "a;b" with "1" stores nothing. Pairs are written after name, so a key
        // called name replaces it.
        if(params.containsKey("metavalues") && params.containsKey("metakeys") ){

            String[] k = params.get("metakeys").split(";");
            String[] v = params.get("metavalues").split(";");
            if(k.length==v.length){
                    for(int i=0; i<k.length; i++)
                        this.params.putString(k[i], v[i]);
            }

        }
    }

    @Override
    public String formatAsProtocol(){
        // The result is the CmdHeader(11, 1) text followed by |! with no fields.
        return CmdHeader(cmd_type, subcmd_type)+"|!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer){
        try {
			   packer.writeMapBegin(2);
             {
                 packer.write("cmd_type");
                 packer.write(cmd_type);

                 packer.write("subcmd_type");
                 packer.write(subcmd_type);
             }
            packer.writeMapEnd();
		} catch (IOException e) {
		 	e.printStackTrace();
		}
        return packer;

    }

    public String getStringMetaData(String k) {
    	return params.getString(k);
    }
    
    /**
     * Returns -1 when the key is absent or its value is not an integer; for example, "42" gives 42
     * and "x" gives -1.
     */
    public int getIntMetaData(String k) {
    	String s = params.getString(k);
    	int i;
    	try{
    		i = Integer.parseInt(s);
    	} catch(Throwable t){
    		i = -1;
    	}
    	return i;
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }


    /// ------------------------------
    /// parcelable stuff

    public PCmdEMRuleContext(Parcel in){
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
        public PCmdEMRuleContext createFromParcel(Parcel source) {
            return new PCmdEMRuleContext(source);
        }

        @Override
        public PCmdEMRuleContext[] newArray(int size) {
            return new PCmdEMRuleContext[size];
        }
    };

	@Override
	public String toString() {
		return "PCmdEMRuleContext::get";
	}
}
