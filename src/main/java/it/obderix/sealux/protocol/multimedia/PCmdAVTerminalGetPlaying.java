/*
 * Holds the now-playing reply of an AV terminal, type 4 subtype 1. Its fields are strings copied
 * from the reply map into the params bundle and read back through the getters. The text form is
 * the header followed directly by "!", and the MessagePack form writes nothing. The class defines
 * no Parcel constructor or CREATOR.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalGetPlaying extends ProtocolCommand{	
	
	public static final int cmd_type = 4;
	private static final int subcmd_type = 1;
	
	/**
	 * The code is built from the two constants, so it reads "4:1" and changes with them.
	 */
	public static final String CmdCode = cmd_type + ":" + subcmd_type;


    public PCmdAVTerminalGetPlaying(Map<String, String> cmddata)
    {
    	// Absent keys are stored as null, and each getter then returns null.
    	this.params.putString("background", cmddata.get("background"));
  	 	this.params.putString("currtime", cmddata.get("currtime"));
	   	this.params.putString("media_type", cmddata.get("media_type"));
	   	this.params.putString("id", cmddata.get("id"));
	   	this.params.putString("prio", cmddata.get("prio"));
	   	this.params.putString("status", cmddata.get("status"));
	   	this.params.putString("item_url", cmddata.get("item_url"));
	   	this.params.putString("resumept", cmddata.get("resumept"));
	   	this.params.putString("plid", cmddata.get("plid"));
	   	this.params.putString("queue", cmddata.get("queue"));

    }
    
    @Override
   	public String formatAsProtocol() {
   		String result = CmdHeader(cmd_type, subcmd_type);
   		
   		// No "|" separator is added because no parameters are sent.
   		return result + "!";
   	}

   	@Override
   	public Packer formatAsProtocolStar(Packer pk) {
   		// The packer is returned untouched, so this command adds nothing to the MessagePack
   		// stream.
   		return pk;
   	}
	
    @Override
	public int getCmdType()
	{
		return cmd_type;
	}
    
   
   
	@Override
	public String toString() {
		// The label shows the playing media id, the same value that getPlayingMediaID returns.
		return String.format("Terminal::GetAVTerminalIsPlaying: Id %s", this.params.get("id"));
	}

	public String getItem_url()
    {
    	return this.params.getString("item_url");
    }
	
	public String getResumept()
    {
    	return this.params.getString("resumept");
    }
	
	public String getPlid()
    {
    	return this.params.getString("plid");
    }
	
	public String getQueue()
    {
    	return this.params.getString("queue");
    }

	public String getBackground()
    {
    	return this.params.getString("background");
    }
	
	public String getCurrtime()
    {
    	return this.params.getString("currtime");
    }
	
	public String getMedia_type()
    {
    	return this.params.getString("media_type");
    }
	
	public String getPlayingMediaID()
    {
    	return this.params.getString("id");
    }
	
	public String getPrio()
    {
    	return this.params.getString("prio");
    }
	
	public String _getStatus()
    {
    	return this.params.getString("status");
    }

 
}
