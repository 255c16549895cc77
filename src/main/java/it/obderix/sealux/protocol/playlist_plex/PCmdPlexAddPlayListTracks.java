/*
 * Builds the command that adds tracks to a playlist, either as one track number or as a filter
 * made from an AVCondition, and packs it for sending. Each constructor stores its arguments in the
 * inherited params bundle. formatAsProtocolStar later reads them back by key into a MessagePack
 * map, so the keys put and the keys read must match. The text form from formatAsProtocol holds
 * only the header and "!", with no parameters. The parcel methods copy the two type codes and the
 * bundle in a fixed order, so the command can be passed inside an Android Parcel.
 */
package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlexAddPlayListTracks extends ProtocolCommand {

	/**
	 * Joins cmd_type and subcmd_type as "10:16".
	 */
	public static final String CmdCode = "10:16";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 16;
	
	/**
	 * tracks stays a string until formatAsProtocolStar parses it. positions is stored under the
	 * key "pos".
	 */
	public PCmdPlexAddPlayListTracks(int id, String tracks, int positions, String auser , String locale) {
        super();
	
        params.putInt("id",          id);
    	params.putString("tracks",      tracks);
        params.putInt("pos", positions);       
        params.putString("auser",      auser);
    	params.putString("locale",      locale);
    	
	}
	
	public PCmdPlexAddPlayListTracks(int id, int positions, String auser , String locale,AVCondition conds) {
        super();
	
        params.putInt("id",          id);
    	// formatAsProtocolStar checks "filter" before "tracks", so a command built here always
    	// sends the filter.
    	params.putString("filter", createConditions(conds));
        params.putInt("pos", positions);       
        params.putString("auser",      auser);
    	params.putString("locale",      locale);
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
	 		// The header announces seven pairs: six fixed ones plus either filter or tracks.
	 		pk.writeMapBegin(7);
				    	
    	 /*01*/pk.write("cmd_type");
    	 /*02*/pk.write(cmd_type);
    	 /*03*/pk.write("subcmd_type");
    	 /*04*/pk.write(subcmd_type);
    	 /*05*/pk.write("id");   
    	 /*06*/pk.write(params.getInt("id"));
    	 /*07*/pk.write("auser");   
    	 /*08*/pk.write(params.getString("auser"));   	    	
    	 /*09*/pk.write("locale");   
    	 /*10*/pk.write(params.getString("locale"));   	    	
    	 /*11*/pk.write("pos");   
    	 /*12*/pk.write(params.getInt("pos"));
    	 /*13*/if (params.containsKey("filter")){
        		  pk.write("filter");
        		  pk.write(params.getString("filter"));
    	 		}else
    	 		if (params.containsKey("tracks")){
    	 			  pk.write("tracks");
              		 ArrayList<Integer> tracks = new ArrayList<Integer>();
              		// The whole tracks string is parsed as one integer and sent as a one-element
              		// list, so "42" becomes [42]. A value such as "1;2" throws
              		// NumberFormatException, which the IOException catch below does not handle.
              		tracks.add(Integer.parseInt(params.getString("tracks"))); 
              		  pk.write(tracks);
    	 			
    	 			
    	 		}
    	 		pk.writeMapEnd();
    	 			
		} catch (IOException e) {
    		// The IOException is only printed. The packer is still returned, perhaps holding a
    		// partly written map.
    		e.printStackTrace();
    	}
    	
    	return pk;
	}
	
	@Override
	public String toString() {
		return String.format("PlayList::Add_Tracks: id %d", params.get("id"));
	}



	@Override
	public int getCmdType() { return cmd_type; }

//////////////////////////////////////////////////////////////////////: 
  /* Parcelling part */
  public int describeContents() {
      return 0;
  }

  /**
   * Reads the codes and the bundle in the order writeToParcel writes them. Changing one order
   * without the other misreads the parcel.
   */
  public PCmdPlexAddPlayListTracks(Parcel in) {
      cmd_type = in.readInt();
      subcmd_type = in.readInt();
  	  params = in.readBundle();
  }
  
  public void writeToParcel(Parcel dest, int arg1) {
      dest.writeInt(cmd_type);
      dest.writeInt(subcmd_type);
      dest.writeBundle(params);
  }

  /**
   * createFromParcel rebuilds the command through the Parcel constructor. newArray only allocates
   * an empty typed array.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
      public PCmdPlexAddPlayListTracks createFromParcel(Parcel in) {
          return new PCmdPlexAddPlayListTracks(in); 
      }

      public PCmdPlexAddPlayListTracks[] newArray(int size) {
          return new PCmdPlexAddPlayListTracks[size];
      }
  };
  
	
    public PCmdPlexAddPlayListTracks(Map<String, String> args) {
		super();
		
	}

    public int getPlayListId() {
    	// Bundle.getInt returns 0 when "id" is absent, as it is after the Map constructor.
    	return params.getInt("id");
    }
    /**
     * Checks year, genre, artist, album and title in that order and uses only the first one not
     * equal to "*". Year, genre and artist are appended raw. Album 5 gives " album.id == 5 " and
     * title rock gives " title ~ '%rock%'", with any quote in the title doubled. The fields must
     * be non-null because equals is called on them.
     */
    private   String  createConditions(AVCondition plexconds){
   	 
   	 StringBuilder  tracksCond=new StringBuilder();
   	 
   	 
		   if(!plexconds.year.equals("*")){
			 				   	
			   	tracksCond.append(plexconds.year);
			 
			   	
		  }
		  else  if(!plexconds.genre.equals("*")){
			 	tracksCond.append(plexconds.genre);
			  	
			}
		  
	       else if(!plexconds.artist.equals("*")){
	    	   tracksCond.append(plexconds.artist);
	    	 }
		  

		   else if(!plexconds.album.equals("*")){
			 	tracksCond.append(" album.id == ");
			 	tracksCond.append(plexconds.album);
			 	tracksCond.append(" ");
			 	
			 	
			} 
		  else if(!plexconds.title.equals("*")){
			 	tracksCond.append(" title ~ '%");
			 	tracksCond.append(plexconds.title.replaceAll("'","''"));
			 	tracksCond.append("%'");
			 	
			  }
		  
		 
		 		 
   	// When every field is "*", no branch runs and this returns the empty string. The constructor
   	// still stores that string under "filter", so it is still packed.
   	return tracksCond.toString();
   }

}
