/*
 * Builds the request for a user's playlists within a from-to range. The main constructor stores
 * the range and the user. formatAsProtocolStar writes them into a MessagePack map after both
 * codes, and the text form is only the header and "!". The Map constructor stores nothing. The
 * parcel methods copy the codes and the bundle in a fixed order.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexGetAllPlayLists extends ProtocolCommand {

	public static final String CmdCode = "10:12";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 12;
	
	/**
	 * from and to are stored as given. Nothing here checks that from is not greater than to.
	 */
	public PCmdPlexGetAllPlayLists(int from, int to, String user) {
        super();        

        // Insert properly handled dat values...        
        params.putInt("from",       from);
        params.putInt("to",         to);
        params.putString("puser",   user);
   
	}
 
	public PCmdPlexGetAllPlayLists(Map<String, String> args) {
		super();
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
    	 		 // Five pairs: both codes, then puser, then from and to.
    	 		 pk.writeMapBegin(5);				
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("puser");   
    	        /*06*/pk.write(params.getString("puser"));
    	        /*07*/pk.write("from");   
    	        /*08*/pk.write(params.getInt("from"));
    	       	/*09*/pk.write("to"); 
    	        /*10*/pk.write(params.getInt("to"));
    	        pk.writeMapEnd();
    	        
    	} catch (IOException e) {
    	// The IOException is only printed, and the packer is returned anyway.
    	e.printStackTrace();
    	}
  	return pk;
}

	
	@Override
	public String toString() {
		// puser is a String, so %s formats it directly. It prints "null" when absent.
		return String.format("PlayList::GET_AllPlayList: user %s", params.get("puser"));
	}
	
    public int getCmdType() { return cmd_type; }

/////////////////////////////////////////////////////////////////////    
  /* Parcelling part */
  public int describeContents() {
      return 0;
  }

  /**
   * Reads the codes and the bundle in the order writeToParcel writes them.
   */
  public PCmdPlexGetAllPlayLists(Parcel in) {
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
      public PCmdPlexGetAllPlayLists createFromParcel(Parcel in) {
          return new PCmdPlexGetAllPlayLists(in); 
      }

      public PCmdPlexGetAllPlayLists[] newArray(int size) {
          return new PCmdPlexGetAllPlayLists[size];
      }
  };
  

}
