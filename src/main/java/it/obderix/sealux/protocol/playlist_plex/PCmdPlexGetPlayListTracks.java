/*
 * Builds the request for a range of tracks in one playlist. The constructor stores the playlist
 * id, the from-to range, the user and the locale. formatAsProtocolStar writes them into a
 * seven-pair MessagePack map after both codes. The text form carries only the header and "!". The
 * Map constructor stores nothing, and the parcel methods copy the codes and the bundle in a fixed
 * order.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexGetPlayListTracks extends ProtocolCommand {

	public static final String CmdCode = "10:13";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 13;

	public PCmdPlexGetPlayListTracks(int id, int from, int to, String auser,String locale) {
        super();
        
        // Insert properly handled dat values...        
        params.putInt("from",       from);
        params.putInt("to",         to);
        params.putInt("id",         id);
        
        params.putString("auser", auser);
        params.putString("locale", locale);
        
		
	}

	@Override
	public String formatAsProtocol() {

		String s = CmdHeader(cmd_type, subcmd_type);
		s += "!";
		return s;
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
    	 try {
    	 		 // Seven pairs in this order: both codes, auser, locale, from, to, id.
    	 		 pk.writeMapBegin(7);				
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("auser");   
    	        /*06*/pk.write(params.getString("auser"));
    	       	/*07*/pk.write("locale");   
    	        /*08*/pk.write(params.getString("locale"));
    	       	/*09*/pk.write("from"); 
    	        /*10*/pk.write(params.getInt("from"));
    	       	/*11*/pk.write("to");
    	        /*12*/pk.write(params.getInt("to"));
    	       	/*13*/pk.write("id");
    	        /*14*/pk.write(params.getInt("id"));
    	        pk.writeMapEnd();
    	        
    	} catch (IOException e) {
    	// The IOException is only printed, and the packer is still returned.
    	e.printStackTrace();
    	}
  	return pk;
}

	
	@Override
	public String toString() {
		return String.format("PlayList::GET_AllPlayTracks: id %d", params.get("id"));
	}

    public int getCmdType() { return cmd_type; }

/////////////////////////////////////////////////////////////////////////    
    /* Parcelling part */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the codes and the bundle in the order writeToParcel writes them.
     */
    public PCmdPlexGetPlayListTracks(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
    	  params = in.readBundle();
    }
    
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdPlexGetPlayListTracks createFromParcel(Parcel in) {
            return new PCmdPlexGetPlayListTracks(in); 
        }

        public PCmdPlexGetPlayListTracks[] newArray(int size) {
            return new PCmdPlexGetPlayListTracks[size];
        }
    };   
	
    /**
     * Leaves params empty. formatAsProtocolStar would then write nulls and zeros for every lookup.
     */
    public PCmdPlexGetPlayListTracks(Map<String, String> args) {
		super();
		
	}

	
}
