/*
 * Models one protocol frame: a header (version, sequence number, type, handshake, count, optional
 * error code) and an array of commands. One constructor builds an outgoing request from commands.
 * The other parses an incoming frame, either JSON or the text form "@@@header|commands###".
 * formatAsProtocol renders the text form, and formatAsProtocolStar renders a MessagePack map. Each
 * command writes its own part of the output through ProtocolCommand, and parsing builds commands
 * through that class's factories.
 */
package it.obderix.sealux.protocol;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.protocol.generic.PCmdSceneDefine;
import it.obderix.sealux.protocol.generic.PCmdSceneSave;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolFrame
{
	private static Logger Log = LoggerFactory.getLogger(ProtocolFrame.class.getSimpleName());
	private static void DEBUG(String s) {Log.debug(s);}
	private static void ERROR(String s) {Log.error(s);}
	private static void ERROR(String s, Throwable e)  {Log.error(s, e);}

	private String version;
	private int numseq;
	private int mtype;
	private int handshake;
	private int count;
	private int errcode;
	private ProtocolCommand[] cmds;

	private static final String FRAME_BEGIN = "@@@";
	private static final String FRAME_END = "###";
	private static final String PROTOCOL_VERSION = "9.2";
	public static final String TOKEN_SEP = "|";

	/**
	 * The match is greedy, so it removes everything on a line up to and including the last "@@@"
	 * that follows at least one character.
	 */
	private static final String error_start_replacement = ".+@{3}";
	
	public static final int TYPE_REQ = 0;
	public static final int TYPE_RES = 1;
	public static final int TYPE_ACK = 2;
	public static final int HS_REQ = 0;
	public static final int HS_REQRESP = 1;
	public static final int HS_REQRESPACK = 2;
	
	private static final String FrameHeader = FRAME_BEGIN + 
				"ver:" + PROTOCOL_VERSION + TOKEN_SEP +"numseq:%d" + TOKEN_SEP +"type:%d"+ TOKEN_SEP 
				+"handshake:%d"+TOKEN_SEP+"count:%d" + TOKEN_SEP;
	
	public ProtocolFrame( int numseq, boolean handshake, ProtocolCommand ... cmds )
	{
		this.version = PROTOCOL_VERSION;
		this.numseq = numseq;
		this.cmds = cmds;
		this.mtype = TYPE_REQ;
		// The boolean picks between HS_REQRESP (1) and HS_REQ (0). HS_REQRESPACK is never chosen
		// here.
		this.handshake = handshake?HS_REQRESP:HS_REQ;
		// The header count is taken from the varargs length, so a frame with no commands declares
		// count 0.
		this.count = cmds.length;
		if(ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("New ProtocolFrame created with cmds: "+count);
	}
	
	public ProtocolFrame( String frame, boolean isJson ) throws IllegalArgumentException
	{
		super();

		int nextToken;
		
        try {
            if (isJson) {
                parseJSONMessage(frame);
            } else {
                // Repairs a frame with leading garbage, for example "xx@@@ver:...###" becomes
                // "@@@ver:...###". It is then checked again below.
                if (!frame.startsWith(FRAME_BEGIN))
                    frame = frame.replaceAll(error_start_replacement, FRAME_BEGIN);
                if (!frame.startsWith(FRAME_BEGIN) || !frame.endsWith(FRAME_END)) {
                    throw new IllegalArgumentException("Corrupted header or trailer in frame.");
                }

                // Removes the "@@@" and "###" markers so that parseHeader sees only the header and
                // the commands.
                frame = frame.substring(FRAME_BEGIN.length(), frame.length() - FRAME_END.length());

                // parseHeader returns the offset just past the separator that follows the count
                // field, and the commands start there.
                nextToken = parseHeader(frame);
                if (nextToken == -1)
                    throw new IllegalArgumentException("getViewHeader correct but no commands in frame.");

                cmds = ProtocolCommand.parseString(frame.substring(nextToken));
            }

            // A count mismatch is only logged, so the parsed commands are kept either way. On the
            // JSON path the count is overwritten with the array length, so this check does not
            // fire there.
            if( count != cmds.length )
                 if(ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Invalid command count (header says "+count+", found "+cmds.length);
        }
        catch( ParseException pe )
        {
			ERROR("Parse Exception in frame"+ frame);
            throw new IllegalArgumentException("Parse error in frame: "+pe.toString());
        }
	}

	/**
	 * Fills the header fields from a JSON object and builds one ProtocolCommand per element of
	 * "commands" that has a cmd_type or an error code. Any JSONException becomes a ParseException
	 * at offset 0.
	 */
	private void parseJSONMessage(String frame) throws ParseException {
		try {
			JSONObject jmsg = new JSONObject(frame);

			// Takes the "ver" key first and falls back to "version". If both are missing, version
			// is null.
			version = jmsg.optString("ver", jmsg.optString("version",null));
			handshake = jmsg.optInt("handshake", -1);
			mtype = jmsg.optInt("type", -1);
			numseq = jmsg.optInt("numseq", -1);
			count = jmsg.optInt("count", 0);

			// Check frame correct
			if (mtype < 0 || count < 0 || handshake < 0) {
				// Return empty command list
				ERROR("Invalid frame header." + frame);
				cmds = new ProtocolCommand[0];
				return;
			}

			JSONArray jcmds = jmsg.getJSONArray("commands");
			count = jcmds.length();

			ProtocolCommand[] newArray = new ProtocolCommand[count];
			int nCmds = 0;

			for (int i = 0; i < count; i++) {
				JSONObject jcmd = jcmds.getJSONObject(i);
				int cmd_type = -1;
				int subcmd_type = -1;
				// This local variable hides the errcode field, so per-command error codes never
				// reach the frame header.
				int errcode = -1;
				Map<String, String> params = new HashMap<String, String>();

				Iterator<String> iter = jcmd.keys();
				while (iter.hasNext()) {
					String key = iter.next();

					switch (key) {
						case "cmd_type":
							cmd_type = jcmd.getInt(key);
							break;
						case "subcmd_type":
							subcmd_type = jcmd.getInt(key);
							break;
						case "errcode":
						case "error":
							// An error code is kept both as the numeric value that lets the
							// command through and as a string parameter under its original key.
							errcode = jcmd.getInt(key);
							params.put(key, jcmd.getString(key));
							break;
						default:
							try {
							// array parameter, join array to string
							String value = jcmd.getJSONArray(key).join(",");
							params.put(key, value);
							} catch (org.json.JSONException je) {
								String value = jcmd.getString(key);
								params.put(key, value);
							}
					}


				}
				// Elements that have neither cmd_type nor an error code are skipped, leaving
				// unused slots at the end of newArray.
				if (cmd_type != -1 || errcode != -1) {
					ProtocolCommand pcmd = ProtocolCommand.ProtocolCommandFactory(cmd_type, subcmd_type, params);
					newArray[nCmds++] = pcmd;
				}
			}
			// Trims the array to the commands that were actually kept.
			cmds = Arrays.copyOf(newArray, nCmds);
		} catch (JSONException je) {
			throw new ParseException("Invalid JSON.", 0);
		}
	}

	/**
	 * Reads "key:value" tokens separated by '|' until it meets the first token whose key is
	 * unknown, which is normally the first command. A key that appears twice throws a
	 * ParseException. For "ver:9.2|numseq:3|type:1|handshake:1|count:1|X..." the result is the
	 * offset of 'X'.
	 */
	public int parseHeader( String frame ) throws ParseException
	{
		String[] array; 
		Scanner header = new Scanner( frame).useDelimiter("\\|");
		int seenVersion=0, seenNumseq=0, seenType=0, seenHandshake=0, seenCount=0, seenErrcode=0;
		while( header.hasNext() )
		{
			array = header.next().split(":");
			switch(array[0])
			{
				case "ver":
				if( seenVersion > 0 )
					throw new ParseException("duplicate 'ver' in frame header", 0);
				seenVersion++;
				version = array[1];
				// continue keeps the loop going for a known key. Any other key falls out of the
				// switch to the break below, which ends header parsing.
				continue;
									
				case "numseq":
				if( seenNumseq > 0 )
					throw new ParseException("duplicate 'numseq' in frame header", 0);
				seenNumseq++;
				numseq = Integer.parseInt(array[1]);
				continue;
									
				case "type":
				if( seenType > 0 )
					throw new ParseException("duplicate 'type' in frame header", 0);
				seenType++;
				mtype = Integer.parseInt(array[1]);
				continue;
									
				case "handshake":
				if( seenHandshake > 0 )
					throw new ParseException("duplicate 'handshake' in frame header", 0);
				seenHandshake++;
				handshake = Integer.parseInt(array[1]);
				continue;
									
				case "count":
				if( seenCount > 0 )
					throw new ParseException("duplicate 'count' in frame header", 0);
				seenCount++;
				count = Integer.parseInt(array[1]);
				continue;
				case "errcode":
				if( seenErrcode > 0 )
					throw new ParseException("duplicate 'errcoce' in frame header", 0);
				seenErrcode++;
				errcode = Integer.parseInt(array[1]);
				continue;
			}
			break;
		}
		// A header that carries errcode is accepted even if the other fields are missing.
		// Otherwise all five fields are required.
		if( seenErrcode == 0 && (seenCount==0 || seenHandshake==0 || 
				seenNumseq==0 || seenType==0 || seenVersion==0) )
			throw new ParseException("Invalid frame header.", 0);

		// Looks for the separator after "count:" in the whole frame string. If no separator
		// follows it, the result is -1, meaning no commands.
		int sep = frame.indexOf( TOKEN_SEP, frame.indexOf("count:") );
		return sep == -1 ? -1 : sep+1;
	}
	
	@Override
	public String toString()
	{
		return String.format("Protocol Frame: numseq %d, cmds %d", numseq, count );
	}
	
	public String formatAsProtocol()
	{
		// Starts from the stored count, not from cmds.length.
		int localCount = this.count;
		String commandsRaw = "";
		for( ProtocolCommand pc : this.cmds )
		{
			commandsRaw += pc.formatAsProtocol();
            if ( pc instanceof  PCmdSceneSave ){
                // Scene commands also add the number of commands they contain, so count 1 with one
                // PCmdSceneSave holding 3 commands gives a header count of 4.
                localCount += ((PCmdSceneSave) pc).getCmdCount();
            } else if (pc instanceof PCmdSceneDefine) {
                localCount += ((PCmdSceneDefine) pc).getCmdCount();
            }

		}

		commandsRaw += FRAME_END;
		
		return String.format(FrameHeader,
			this.numseq,
			this.mtype,
			this.handshake,
			localCount )+commandsRaw;
	}
	
	/**
	 * Writes a map with exactly five keys. type and handshake are written as the constants 0 and 1
	 * whatever the fields hold. Each command appends itself and returns the packer used for the
	 * next command.
	 */
	public byte[] formatAsProtocolStar()
	{
	      MessagePack msgpack = new MessagePack();
	      ByteArrayOutputStream out = new ByteArrayOutputStream();
	      
	      Packer packer = msgpack.createPacker(out);
	      
	      try {
	    	 packer.writeMapBegin(5);
	    	 packer.write("ver"); packer.write(PROTOCOL_VERSION);
	    	 packer.write("numseq"); packer.write( numseq );
	    	 packer.write("type"); packer.write( 0 );
	    	 packer.write("handshake"); packer.write( 1 );
	    	 packer.write("commands");
	         packer.writeArrayBegin( cmds.length );
	         for( ProtocolCommand pcmd : cmds )
	        	 packer = pcmd.formatAsProtocolStar( packer );
	         packer.writeArrayEnd();
	         packer.writeMapEnd();
	         packer.close();
	      }
	      catch( Throwable e )
	      {
	    	  ERROR("Exception while formatAsProtocolStar commands:"+cmds, e );
	      }
	      return out.toByteArray();
	}
	
	public int getNumseq()
	{
		return numseq;
	}
	
	public ProtocolCommand[] getCommands() {
		return cmds;
	}
}
