/*
 * Builds the command that creates a playlist from a description and author. The playlist is seeded
 * either with one track number or with a filter made from an AVCondition. The constructors store
 * values in the params bundle, and formatAsProtocolStar writes them into a MessagePack map. In
 * that map, filter is checked before tracks. The Map constructor only stores a reply id, read back
 * by getPlayListId. The parcel methods copy the codes and the bundle in matching order.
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

public class PCmdPlexNewPlayList extends ProtocolCommand {

	public static final String CmdCode = "10:14";
	
	public static int cmd_type = 10;
	private static int subcmd_type = 14;

	
	public PCmdPlexNewPlayList(String description, String tracks, String author, String locale) {
        super();
        params.putString("desc",     description);
        params.putString("author",   author);
         // tracks stays a string until it is packed, where it is parsed as one integer.
         params.putString("tracks",        tracks);
      	params.putString("locale",locale);
	}
	
	public PCmdPlexNewPlayList(String description, String  author, String locale,AVCondition conds ) {
        super();
        params.putString("desc",     description);
        params.putString("author",   author);
        // An AVCondition whose fields are all "*" yields an empty filter, which is still stored
        // and sent.
        params.putString("filter", createConditions(conds));
      	params.putString("locale",locale);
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
    	 		 // Six pairs: both codes, desc, author, either filter or tracks, and locale last.
    	 		 pk.writeMapBegin(6);				
    	        /*01*/pk.write("cmd_type");
    	        /*02*/pk.write(cmd_type);
    	        /*03*/pk.write("subcmd_type");
    	        /*04*/pk.write(subcmd_type);
    	       	/*05*/pk.write("desc");   
    	        /*06*/pk.write(params.getString("desc"));
    	       	/*07*/pk.write("author"); 
    	        /*08*/pk.write(params.getString("author"));
    	        
    	        /*09*/if (params.containsKey("filter")){
      		  	  pk.write("filter");
      		  	  pk.write(params.getString("filter"));
    	 		} 	 
    	        else
    	 		if (params.containsKey("tracks")){
    	 		/*09*/pk.write("tracks");
              	ArrayList<Integer> tracks = new ArrayList<Integer>();
              	// The whole string becomes a one-element list, so "42" is sent as [42]. Something
              	// like "1;2" throws NumberFormatException.
              	tracks.add(Integer.parseInt(params.getString("tracks"))); 
              	/*10*/pk.write(tracks);
    	 }
    	 	 		
    	   /*11*/pk.write("locale");   
 	       /*12*/pk.write(params.getString("locale"));
 	       pk.writeMapEnd();
    	} catch (IOException e) {
    	e.printStackTrace();
    	}
  	return pk;
  }

		
		@Override
		public String toString() {
			return String.format("PlayList::New playlist: name %s", params.get("desc"));
		}

		
	    public int getPlayListId() {
	    	// Only the Map constructor puts "id". After the other constructors getInt returns 0.
	    	return params.getInt("id");
	    }

	    public int getCmdType() { return cmd_type; }

////////////////////////////////////////////////////////////:
  /* Parcelling part */
  public int describeContents() {
      return 0;
  }

  /**
   * Reads the codes and the bundle in the order writeToParcel writes them.
   */
  public PCmdPlexNewPlayList(Parcel in) {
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
      public PCmdPlexNewPlayList createFromParcel(Parcel in) {
          return new PCmdPlexNewPlayList(in); 
      }

      public PCmdPlexNewPlayList[] newArray(int size) {
          return new PCmdPlexNewPlayList[size];
      }
  };
  

	
    public PCmdPlexNewPlayList(Map<String, String> args) {
		super();
		
        // Integer.parseInt throws NumberFormatException if "id" is missing or not numeric.
        params.putInt("id",       Integer.parseInt(args.get("id")));

	}
    
    
    /**
     * Checks year, genre, artist, album and title in that order and uses only the first one not
     * equal to "*". Album 5 gives " album.id == 5 " and title rock gives " title ~ '%rock%'", with
     * any quote in the title doubled. The fields must be non-null.
     */
    private   String  createConditions(AVCondition plexconds){
      	 
      	 StringBuilder  tracksCond=new StringBuilder();
      	 
      	 
   		   if(!plexconds.year.equals("*")){
   			 				   	
   			   	// Year, genre and artist are appended with no prefix, so year "1999" gives exactly
   			   	// "1999".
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
   		  
   		 
   		 		 
      	// If every field is "*", no branch runs and the result is the empty string.
      	return tracksCond.toString();
      }
}
