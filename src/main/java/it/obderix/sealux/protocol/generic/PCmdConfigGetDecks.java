/*
 * Builds the configuration request for decks (command 1, subcommand 5), and also holds one deck's
 * id, description, URL, type and settings when built from a parsed reply map. A request is sent
 * either as a bare header ended by "!" or as a three-entry MessagePack map. A reply fills the
 * inherited params bundle once in the Map constructor, and the getters and toString read from that
 * bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdConfigGetDecks extends ProtocolCommand {

	/**
	 * The code string joins the cmd_type and subcmd_type values below, 1 and 5, with a colon.
	 */
	public static final String CmdCode = "1:5";

	private static final int cmd_type = 1;
	private static final int subcmd_type = 5;

	public PCmdConfigGetDecks() {
	}

	@Override
	public String formatAsProtocol() {
        // The request carries no fields, so the text form is only the header followed by the "!"
        // terminator.
        return CmdHeader(cmd_type, subcmd_type) + "!";
	}
	
    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try {
            // The size given to writeMapBegin must match the number of key/value pairs written
            // before writeMapEnd, here three.
            packer.writeMapBegin(3);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("id");
            packer.write(params.get("id"));
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packer;
    }

	public PCmdConfigGetDecks(Map<String, String> response) {
		// The reply key "deckid" is stored as "deckId"; a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException, so no partial object is built.
		params.putInt("deckId", Integer.parseInt(response.get("deckid")));
		params.putString("desc", response.get("desc"));
		params.putString("URL", response.get("url"));
		params.putString("type", response.get("deck_type"));
		params.putString("settings", response.get("settings"));
	}

	@Override
	public String toString() {
		// Only the reply constructor sets "deckId", so its presence tells a parsed reply from an
		// empty request.
		if (params.containsKey("deckId"))
			return String.format("Config::GetDecks: ID %d, desc %s",
					params.getInt("deckId"), params.getString("desc"));
		else
			return "Config::GetDecks: <EMPTY>";
	}

	public int getDeckId() {
		return params.getInt("deckId");
	}

	@Override
	public String getDesc() {
		return params.getString("desc");
	}

	public String getType() {
		return params.getString("type");
	}

	public String getUrl() {
		return params.getString("URL");
	}

	public String getSettings() {
		return params.getString("settings");
	}

    @Override
    public int getCmdType() {
        return cmd_type;
    }

}
