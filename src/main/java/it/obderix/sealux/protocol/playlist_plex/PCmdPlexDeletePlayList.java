/*
 * Builds the command that deletes a whole playlist by id for a user. The text form adds only the
 * id after the header, so id 7 gives the header followed by "|id:7!". formatAsProtocolStar writes
 * a MessagePack map with both codes, id and puser. The Map constructor fills only the id, parsed
 * from a string argument. The parcel methods copy the codes and the bundle in matching order.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexDeletePlayList extends ProtocolCommand {

	public static final String CmdCode = "10:15";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 15;

	public PCmdPlexDeletePlayList(int list_id, String puser) {
        super();
        
        // Insert properly handled dat values...        
        params.putInt("id",       list_id);
        params.putString("puser",  puser);
   
	}
	
	@Override
	public String formatAsProtocol() {

		String s = CmdHeader(cmd_type, subcmd_type);
		s += "|";
		// params.get returns an Object. %d accepts it because putInt stored an Integer.
		s +=  String.format("id:%d", params.get("id"));  
		s += "!";
		
		return s;
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
    	 try {
    	 		 // Four pairs: the two codes, id and puser.
    	 		 pk.writeMapBegin(4);
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("id");   
    	        /*06*/pk.write(params.getInt("id"));
    	       	/*07*/pk.write("puser"); 
    	        /*08*/pk.write(params.getString("puser"));
    	        pk.writeMapEnd();

    	} catch (IOException e) {
    	// On an IOException the trace is printed and the packer is still returned.
    	e.printStackTrace();
    	}
  	return pk;
}

	
	@Override
	public String toString() {
		return String.format("PlayList::DELETE_PlayList: id %d", params.get("id"));
	}

    public int getPlayListId() {
    	return params.getInt("id");
    }


	@Override
	public int getCmdType() { return cmd_type; }

	/// Parcelling part
    
	public int describeContents() {
	      return 0;
	}
  
	/**
	 * Reads the codes and the bundle in the order writeToParcel writes them. The two must change
	 * together.
	 */
	public PCmdPlexDeletePlayList(Parcel in) {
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
      public PCmdPlexDeletePlayList createFromParcel(Parcel in) {
          return new PCmdPlexDeletePlayList(in); 
      }

      public PCmdPlexDeletePlayList[] newArray(int size) {
          return new PCmdPlexDeletePlayList[size];
      }
  	};
        
    
    public PCmdPlexDeletePlayList(Map<String, String> args) {
		
        // Insert properly handled dat values...        
        params.putInt("id",       Integer.parseInt(args.get("id")));
	}
    
	
}
