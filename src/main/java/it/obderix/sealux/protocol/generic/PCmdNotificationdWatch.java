/*
 * Builds the request that starts notification watching (command 20:3). It takes the same optional
 * class, type and group filters as the unwatch command, plus a polling rate, and writes them as a
 * pipe-delimited text line or a msgpack map. pollingRate is written by both formatters and by
 * toString, whatever the constructor received.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdNotificationdWatch extends ProtocolCommand {

	public static final int cmd_type = 20;
	private static final int subcmd_type = 3;
	public static final String CmdCode = "" + cmd_type + ":" + subcmd_type;

	public PCmdNotificationdWatch(String _class, int polling, String tid,
			String yasd) {
		if (_class != null)
			params.putString("class", _class);

		if (tid != null)
			params.putString("type", tid);

		if (yasd != null)
			params.putString("group", yasd);

		// A polling value of -1 means no rate, so the key stays absent. Because params is a
		// Bundle, getInt later returns 0 for that key.
		if (polling != -1)
			params.putInt("pollingRate", polling);

	}

	public PCmdNotificationdWatch(Map<String, String> extras) {
	}

	@Override
	public String formatAsProtocol() {
		StringBuilder sb = new StringBuilder(CmdHeader(cmd_type, subcmd_type));
		sb.append("|")
				.append(params.containsKey("class") ? "class:"
						+ params.getString("class") + "|" : "")
				.append(params.containsKey("type") ? "type:"
						+ params.getString("type") + "|" : "")
				.append(params.containsKey("group") ? "group:"
						+ params.getString("group") + "|" : "");
		// The polling rate is always appended after the filters. With class "a" and polling 5 the
		// line is the header followed by "|class:a|pollingRate:5|!". With polling -1 it carries
		// "pollingRate:0".
		sb.append("pollingRate:").append(params.getInt("pollingRate"))
				.append("|");
		sb.append("!");

		return sb.toString();
	}

	@Override
	public Packer formatAsProtocolStar(Packer p) {
		try {
			// The map has three fixed entries (cmd_type, subcmd_type, pollingRate) plus one for
			// each present filter key. This count must equal the pairs written before writeMapEnd.
			p.writeMapBegin(3 + (params.containsKey("class") ? 1 : 0)
					+ (params.containsKey("type") ? 1 : 0)
					+ (params.containsKey("group") ? 1 : 0));

			p.write("cmd_type");
			p.write(cmd_type);

			p.write("subcmd_type");
			p.write(subcmd_type);

			if (params.containsKey("class")) {
				p.write("class");
				p.write(params.getString("class"));
			}

			if (params.containsKey("type")) {
				p.write("type");
				p.write(params.getString("type"));
			}

			if (params.containsKey("group")) {
				p.write("group");
				p.write(params.getString("group"));
			}

			p.write("pollingRate");
			p.write(params.getInt("pollingRate"));

			p.writeMapEnd();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return p;
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	@Override
	public String toString() {
		// The labels run together without separators, for example "class:atype:t pollingRate:5".
		return String.format("Notificationd::watch: %s", (params
				.containsKey("class") ? "class:" + params.getString("class")
				: "")
				+ (params.containsKey("type") ? "type:"
						+ params.getString("type") : "")
				+ (params.containsKey("group") ? "group:"
						+ params.getString("group") : "")
				+ " pollingRate:" + params.getInt("pollingRate"));
	}
}
