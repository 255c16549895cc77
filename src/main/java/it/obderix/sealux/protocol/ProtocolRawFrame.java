/*
 * Wraps a JSON frame that is already built and encodes it to MessagePack without interpreting its
 * commands. Each element of the object's "commands" array becomes a PCmdRawCommand. The header
 * values are copied from the JSON object when formatAsProtocolStar is called.
 */
package it.obderix.sealux.protocol;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.protocol.generic.PCmdRawCommand;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transparent usage of RAW JSON frames
 * 
 */
public class ProtocolRawFrame {
	private JSONObject rawObj;
	private List<ProtocolCommand> mCmds;

	private static Logger Log = LoggerFactory.getLogger(ProtocolRawFrame.class.getSimpleName());
	private static void DEBUG(String s) {if (ArcaApp.ENABLE_LOGS_PROTOCOL) Log.debug(s);}
	private static void ERROR(String s) {Log.error(s);}
	private static void ERROR(String s, Throwable e)  {Log.error(s, e);}

	public ProtocolRawFrame(JSONObject rawObj) {
		this.rawObj = rawObj;

		if(ArcaApp.ENABLE_LOGS_PROTOCOL) DEBUG("New ProtocolRawFrame created with : " + rawObj);

		mCmds = new ArrayList<ProtocolCommand>();

		// Any failure is logged rather than thrown. The list then keeps the commands added before
		// the failure, and is empty if "commands" is missing.
		try {
			JSONArray cmdsArray = this.rawObj.getJSONArray("commands");
			// fill in command list
			for (int i = 0; i < cmdsArray.length(); ++i) {
				JSONObject item = cmdsArray.getJSONObject(i);
				mCmds.add(new PCmdRawCommand(item));
			}
		}catch (Throwable e){
			ERROR("Exception while create ProtocolRawFrame", e );
		}
	}

	@Override
	public String toString()
	{
		return String.format("Protocol Raw Frame: %s", this.rawObj );
	}

	/**
	 * Produces the same five-key layout as ProtocolFrame.formatAsProtocolStar, but takes ver,
	 * numseq, type and handshake from the wrapped JSON.
	 */
	public byte[] formatAsProtocolStar()
	{
		MessagePack msgpack = new MessagePack();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		Packer packer = msgpack.createPacker(out);

		try {
			packer.writeMapBegin(5);
			// ver must be readable as an int. A missing or non-numeric ver throws, so the catch
			// below returns only the bytes written before the failure.
			packer.write("ver"); packer.write(this.rawObj.getInt("ver"));
			// The other header values are written as whatever object the JSON holds, with no
			// conversion.
			packer.write("numseq"); packer.write( this.rawObj.get("numseq") );
			packer.write("type"); packer.write( this.rawObj.get("type") );
			packer.write("handshake"); packer.write( this.rawObj.get("handshake") );
			packer.write("commands");
			packer.writeArrayBegin( mCmds.size() );
			for( ProtocolCommand pcmd : mCmds )
				packer = pcmd.formatAsProtocolStar( packer );
			packer.writeArrayEnd();
			packer.writeMapEnd();
			packer.close();
		}
		catch( Throwable e )
		{
			ERROR("Exception on ProtocolRawFrame:", e );
		}
		return out.toByteArray();
	}

	/**
	 * Returns the internal list itself, so changes made by the caller affect what is encoded
	 * later.
	 */
	public List<ProtocolCommand> getCommands() {
		return this.mCmds;
	}
}
