/*
 * Has two roles: a request for one playlist by id and user, and a holder for a reply's fields. The
 * (id, auser) constructor fills what formatAsProtocolStar writes into a four-pair MessagePack map.
 * The Map constructor parses string arguments into the bundle, and the getters read them back. So
 * getPlayListSize, getDescription and the other reply getters only return data after the Map
 * constructor has run. The parcel methods move the codes and the bundle in matching order.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexGetPlayList extends ProtocolCommand {

	public static final String CmdCode = "10:11";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 11;
	
	public PCmdPlexGetPlayList(int id, String auser) {
        super();
        
        // Insert properly handled dat values...        
        params.putInt("id",          id);
    	params.putString("auser", auser);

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
    	 		 // Four pairs: both codes, id and auser.
    	 		 pk.writeMapBegin(4);				
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("id");   
    	        /*06*/pk.write(params.getInt("id"));
    	       	/*07*/pk.write("auser"); 
    	        /*08*/pk.write(params.getString("auser"));
    	        pk.writeMapEnd();
    	} catch (IOException e) {
    	e.printStackTrace();
    	}
  	return pk;
}

	
	@Override
	public String toString() {
		return String.format("PlayList::GET_PlayList: id %d", params.get("id"));
	}



	@Override
	public int getCmdType() { return cmd_type; }

//////////////////////////////////////////////////////////////////////: 
  /* Parcelling part */
  public int describeContents() {
      return 0;
  }

  /**
   * Reads the codes and the bundle in the order writeToParcel writes them.
   */
  public PCmdPlexGetPlayList(Parcel in) {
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
      public PCmdPlexGetPlayList createFromParcel(Parcel in) {
          return new PCmdPlexGetPlayList(in); 
      }

      public PCmdPlexGetPlayList[] newArray(int size) {
          return new PCmdPlexGetPlayList[size];
      }
  };
  
	
    public PCmdPlexGetPlayList(Map<String, String> args) {
		super();
	
		params.putString("aterm", args.get("aterm"));
		params.putString("auser", args.get("auser"));
		
        // "id" and "tracks" go through Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException. The other values are stored as given, null included.
        params.putInt("id",       Integer.parseInt(args.get("id")));
        params.putString("desc",     args.get("desc"));
        params.putString("author",   args.get("author"));
        params.putInt("tracks",        Integer.parseInt(args.get("tracks")));
        params.putString("creat",     args.get("creat"));
        params.putString("mod",args.get("mod"));
		
	}
	
    public int getPlayListId() {
    	return params.getInt("id");
    }

    public int getPlayListSize() {
    	// Set only by the Map constructor. On a request built from id and auser the key is absent,
    	// and getInt returns 0.
    	return params.getInt("tracks");
    }

    public String getUser() {
    	// auser is filled by both constructors, so this works for requests and replies alike.
    	return params.getString("auser");
    }

    public String getDescription() {
    	return params.getString("desc");
    }
   
    public String getAuthor() {
    	return params.getString("author");
    }

    public String getCreationTime() {
    	return params.getString("creat");
    }

    public String getModifyTime() {
    	return params.getString("mod");
    }
    

}
