/*
 * Asks for the panel id list of an area (command 1, subcommand 4) for a given terminal and user,
 * and holds the reply's list as one string. The request constructor fills area, tid and user,
 * which both serializers read back through the getters. The reply constructor sets only area and
 * the list, so on a reply tid reads as 0 and user as null.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdConfigGetPanels extends ProtocolCommand {

	public static final String CmdCode = "1:4";
	
	private static final int cmd_type = 1;
	private static final int subcmd_type = 4;

	public PCmdConfigGetPanels(int area, int tid, String user) {
	    params.putInt("area", area);
        params.putInt("dev_id", area);
        params.putInt("tid", tid);
        // A null user is stored as an empty string, so the text form and the MessagePack map both
        // get a string value.
        params.putString("user", user == null ? "" : user);
    }

	@Override
	public String formatAsProtocol() {
        // Example: area 3, user "u1" and tid 12 give the header followed by
        // "|area:3|user:u1|tid:12!".
        return CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("area:%d", getArea()) + "|user:" + getUser()
                + "|" + String.format("tid:%d", getTid()) + "!";
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer) {
	    try {
            // Five pairs follow: the two type codes plus area, tid and user. dev_id is stored in
            // params but is not sent.
            packer.writeMapBegin(5);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("area");
            packer.write(getArea());
            packer.write("tid");
            packer.write(getTid());
            packer.write("user");
            packer.write(getUser());
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    return packer;
	}

	public PCmdConfigGetPanels(Map<String, String> response) {
		params.putInt("area", Integer.parseInt(response.get("area")));
		params.putInt("dev_id", Integer.parseInt(response.get("area")));
		params.putString("panelidlist", response.get("panelidlist"));
	}

	@Override
	public String toString() {
		// Only a parsed reply has "panelidlist", so its absence marks a request object.
		if (params.containsKey("panelidlist"))
			return String.format(
					"Config::GetPanels: tid:%d user:%s area:%d IDlist %s",
					getTid(), getUser(), getArea(),
                    params.getString("panelidlist"));
		else
			return "Config::GetPanels: <EMPTY>";
	}

	public int getArea() {
		return params.getInt("area");
	}

	public int getTid() {
		return params.getInt("tid");
	}

	public String getUser() {
		return params.getString("user");
	}

	public String getPanelsIdList() {
		return params.getString("panelidlist");
	}

    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
