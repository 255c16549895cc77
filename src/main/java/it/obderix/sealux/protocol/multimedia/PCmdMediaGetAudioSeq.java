/*
 * Builds the media query with command type 3 and subcommand 1, which asks for an audio sequence or
 * a single track, and keeps its arguments in the inherited params Bundle. Either constructor fills
 * params. formatAsProtocol then renders them as a pipe-separated text line ending in "!".
 * writeToParcel and the Parcel constructor carry the two codes and params across Android parcels.
 * The value under "ga_type" decides which optional fields are stored and which are written, and
 * formatAsProtocolStar writes nothing.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaGetAudioSeq extends ProtocolCommand {
    public final static String CmdCode  = "3:1";
    
    /**
     * Both codes are non-final statics, so every instance shares them and each run of the Parcel
     * constructor reassigns them.
     */
    public static int cmd_type = 3;
    private static int subcmd_type = 1;

    /**
     * Instantiates a new p cmd media get audio seq.
     * 
     * @param gs_type the gs_type
     * @param term the term
     * @param user the user
     * @param from the from
     * @param to the to
     * @param condkeys the condkeys
     * @param seqtype the seqtype
     * @param order the order
     * @param id the id
     */
    public PCmdMediaGetAudioSeq(String gs_type,String term, String user, int from, int to, String condkeys, String seqtype, String order, String id){
        // The first argument is stored under "ga_type". String.matches below needs it to be
        // non-null, and because these type names hold no regex metacharacters each check acts as
        // an exact equality test, so at most one of the three optional keys is added.
        params.putString("ga_type", gs_type);
        params.putString("term", term);
        params.putString("user", user);
        params.putInt("from", from);
        params.putInt("to", to);
        params.putString("condkeys", condkeys);
        if(gs_type.matches("ao_as_stringseq"))
            params.putString("seqtype", seqtype);
        if(gs_type.matches("ao_as_trackseq"))
            params.putString("order", order);
        if(gs_type.matches("ao_as_track"))
            params.putString("id", id);
    }
    
    /**
     * Instantiates a new p cmd media get audio seq.
     * 
     * @param term the term
     * @param user the user
     * @param id the id
     */
    public PCmdMediaGetAudioSeq(String term, String user, String id){
        // The track form stores no from, to or condkeys, and formatAsProtocol skips those fields
        // for "ao_as_track", so they are never read.
        params.putString("ga_type", "ao_as_track");
        params.putString("term", term);
        params.putString("user", user);
        params.putString("id", id);
    }
    
    public PCmdMediaGetAudioSeq(Map<String, String> params) {}

    @Override
    public int getCmdType() {
     return cmd_type;
    }
    
    @Override
    public String formatAsProtocol() {
        // Example: ga_type "ao_as_trackseq", term T, user U, from 0, to 9, condkeys K and order O
        // give the header, then
        // "|ga_type:ao_as_trackseq|term:T|user:U|from:0|to:9|condkeys:K|order:O!". A string key
        // that was not stored prints as "null", and a missing int prints as 0.
        String ret = CmdHeader(cmd_type, subcmd_type)+"|"+String.format("ga_type:%s|term:%s|user:%s", params.get("ga_type"), params.get("term"),params.get("user"));
        if(!params.getString("ga_type").matches("ao_as_track"))
            ret += String.format("|from:%d|to:%d|condkeys:%s", params.getInt("from"), params.getInt("to"), params.get("condkeys"));
        if(params.getString("ga_type").matches("ao_as_stringseq"))
            ret += "|"+String.format("seqtype:%s", params.get("seqtype"));
        if(params.getString("ga_type").matches("ao_as_trackseq"))
            ret += "|"+String.format("order:%s", params.get("order"));
        if(params.getString("ga_type").matches("ao_as_track"))
            ret += "|"+String.format("id:%s", params.getString("id"));
        
        ret+="!";
        
        return ret;
    }

    @Override
    public String toString() {
        return String.format("Media::GET_AUDIO_SEQ: ga_type %s", params.get("ga_type"));
    }

	public int getAreaId() {
		return params.getInt("areaId");
	}
	
	public static final Parcelable.Creator<PCmdMediaGetAudioSeq> CREATOR = new Parcelable.Creator<PCmdMediaGetAudioSeq>() {
	     public PCmdMediaGetAudioSeq createFromParcel(Parcel in) {
	         return new PCmdMediaGetAudioSeq(in); 
	     }
	     
	     public PCmdMediaGetAudioSeq[] newArray(int size) {
	         return new PCmdMediaGetAudioSeq[size];
	     }
	 };
	
	// constructor for Parcel
	public PCmdMediaGetAudioSeq(Parcel in){           
		// Reads in the same order writeToParcel writes: the two ints, then the Bundle.
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
	    params = in.readBundle();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(params);
	}
	
	@Override
	public int describeContents() {
	  return 0;
	}

	@Override
	public Packer formatAsProtocolStar(Packer packer) {
		//not implemented command
		return packer;
	}

}
