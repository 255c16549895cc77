/*
 * Builds the request for how many playlists a user has, and also holds the reply count. The (user)
 * constructor stores puser, which formatAsProtocolStar writes after both codes in a three-pair
 * MessagePack map. The Map constructor parses the reply's "size" for getSize. The parcel methods
 * copy the codes and the bundle in matching order.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexPlayListCount extends ProtocolCommand {

	public static final String CmdCode = "10:10";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 10;
	
	public PCmdPlexPlayListCount(String user) {
        super();
        
        // Insert properly handled dat values...        
        params.putString("puser", user);
   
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
    	 		 // Three pairs: both codes and puser.
    	 		 pk.writeMapBegin(3);
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("puser");   
    	        /*06*/pk.write(params.getString("puser"));
    	        pk.writeMapEnd();

    	} catch (IOException e) {
    	// The IOException is only printed, and the packer is still returned.
    	e.printStackTrace();
    	}
  	return pk;
}

	
	@Override
	public String toString() {
		return String.format("PlayList::GET_COUNT: pterm %s", params.get("pterm"));
	}

    public int getSize() {
    	// "size" is set only by the Map constructor. On a request object getInt returns 0.
    	return params.getInt("size");
    }

    public String getUser() {
    	return params.getString("puser");
    }

    public int getCmdType() { return cmd_type; }

////////////////////////////////////////////////////////////
  /* Parcelling part */
  public int describeContents() {
      return 0;
  }

  /**
   * Reads the codes and the bundle in the order writeToParcel writes them.
   */
  public PCmdPlexPlayListCount(Parcel in) {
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
      public PCmdPlexPlayListCount createFromParcel(Parcel in) {
          return new PCmdPlexPlayListCount(in); 
      }

      public PCmdPlexPlayListCount[] newArray(int size) {
          return new PCmdPlexPlayListCount[size];
      }
  };
  

	
    public PCmdPlexPlayListCount(Map<String, String> args) {
		super();
		
        // Integer.parseInt throws NumberFormatException if "size" is missing or not numeric.
        params.putInt("size",    Integer.parseInt(args.get("size")));
	}
}
