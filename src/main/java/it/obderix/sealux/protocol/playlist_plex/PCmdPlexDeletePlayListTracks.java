/*
 * Builds the command that removes tracks from a playlist, given a list of track positions. The
 * constructor turns a ";"-separated string into an integer list and stores it under "pos". That
 * list is later written as a MessagePack array beside both codes, id and auser. The text form is
 * only the header and "!". The parcel methods move the codes and the bundle in matching order.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexDeletePlayListTracks extends ProtocolCommand {

	public static final String CmdCode = "10:17";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 17;
	
	public PCmdPlexDeletePlayListTracks(int id, String positions,String auser) {
        super();
        
        // Insert properly handled dat values...        
        params.putInt("id",          id);
        // Splits on ";" and the loop skips empty pieces. So "3;7;" gives [3, 7] and "" gives an
        // empty list. A piece holding a space or a letter, such as " 4", makes parseInt throw
        // NumberFormatException.
        String[] indexTabs = positions.split( ";");
       	ArrayList<Integer> tracks = new ArrayList<Integer>();
       	for(String track:indexTabs){
       		if(!track.isEmpty())
       			tracks.add(Integer.parseInt(track));
       	}
    	params.putIntegerArrayList("pos",      tracks);
    	
        params.putString("auser",      auser);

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
    	 		 // Five pairs. pos is written as an integer array rather than a single number.
    	 		 pk.writeMapBegin(5);				
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("id");   
    	        /*06*/pk.write(params.getInt("id"));
    	       	/*07*/pk.write("auser"); 
    	        /*08*/pk.write(params.getString("auser"));
    	         	/*09*/pk.write("pos");   
    	        	/*10*/pk.write(params.getIntegerArrayList("pos"));
    	        pk.writeMapEnd();
    	} catch (IOException e) {
    	// The IOException is only printed. The caller still gets the packer back.
    	e.printStackTrace();
    	}
  	return pk;
}

	
	@Override
	public String toString() {
		return String.format("PlayList::Delete_Tracks: id %d", params.get("id"));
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
  public PCmdPlexDeletePlayListTracks(Parcel in) {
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
      public PCmdPlexDeletePlayListTracks createFromParcel(Parcel in) {
          return new PCmdPlexDeletePlayListTracks(in); 
      }

      public PCmdPlexDeletePlayListTracks[] newArray(int size) {
          return new PCmdPlexDeletePlayListTracks[size];
      }
  };
  
	
    /**
     * Leaves params empty, so getInt lookups on this command return 0.
     */
    public PCmdPlexDeletePlayListTracks(Map<String, String> args) {
		super();
		
	}





}
