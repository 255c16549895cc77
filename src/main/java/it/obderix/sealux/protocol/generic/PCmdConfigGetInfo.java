/*
 * Queries configuration information (command 1, subcommand 0) by an info type and a value, and
 * parses the reply that links them to an area id and a terminal id. The request's two strings go
 * out either as "|atype:…|value:…!" text or as a four-entry MessagePack map. The reply constructor
 * copies the echoed atype and value and parses area and tid as ints.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdConfigGetInfo extends ProtocolCommand {

	public static final String CmdCode = "1:0";

	public static final int cmd_type = 1;
	private static final int subcmd_type = 0;

	public PCmdConfigGetInfo(String infoType, String value) {
        params.putString("atype", infoType);
        params.putString("value", value);
    }

	@Override
	public String formatAsProtocol() {
        // Example: infoType "x" and value "y" yield the header followed by "|atype:x|value:y!".
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("atype:%s|value:%s", params.get("atype"),
                        params.get("value")) + "!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer packer) {
	    try {
            // Four pairs follow: the two type codes, then atype and value.
            packer.writeMapBegin(4);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("atype");
            packer.write(params.get("atype"));
            packer.write("value");
            packer.write(params.get("value"));
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    return packer;
	}

	public PCmdConfigGetInfo(Map<String, String> response) {
		params.putString("atype", response.get("atype"));
		params.putString("value", response.get("value"));
		// The reply's "area" key is stored as "areaId"; both it and "tid" must be numeric, or
		// Integer.parseInt throws and construction fails.
		params.putInt("areaId", Integer.parseInt(response.get("area")));
		params.putInt("tid", Integer.parseInt(response.get("tid")));
	}

	@Override
	public String toString() {
		return String.format("Config::GetInfo: type %s, value %s",
                params.get("atype"), params.get("value"));
	}
	
	public int getAreaId() {
		return params.getInt("areaId");
	}

	public int getTid() {
		return params.getInt("tid");
	}

    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
