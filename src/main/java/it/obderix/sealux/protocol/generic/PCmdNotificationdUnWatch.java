/*
 * Builds the request that stops notification watching (command 20:4). It can carry up to three
 * optional filters, class, type and group, and writes them either as a pipe-delimited text line or
 * as a msgpack map. Both formatters and toString read the same three keys, so a new filter must be
 * added to all three.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdNotificationdUnWatch extends ProtocolCommand {

	public static final int cmd_type = 20;
	private static final int subcmd_type = 4;
	public static final String CmdCode = "" + cmd_type + ":" + subcmd_type;

	
	public PCmdNotificationdUnWatch(String _class, String tid, String yasd) {
		// A null argument is skipped, so the key stays absent and every formatter leaves that
		// field out instead of writing null.
		if (_class != null)
			params.putString("class", _class);

		if (tid != null)
			params.putString("type", tid);

		if (yasd != null)
			params.putString("group", yasd);

	}

	public PCmdNotificationdUnWatch(Map<String, String> extras) {
	}

	@Override
	public String formatAsProtocol() {
		StringBuilder sb = new StringBuilder(CmdHeader(cmd_type, subcmd_type));
		// Each present key adds "name:value|". With class "a" and group "g" the result is the
		// header followed by "|class:a|group:g|!".
		sb.append("|")
				.append(params.containsKey("class") ? "class:"
						+ params.getString("class") + "|" : "")
				.append(params.containsKey("type") ? "type:"
						+ params.getString("type") + "|" : "")
				.append(params.containsKey("group") ? "group:"
						+ params.getString("group") + "|" : "");
		sb.append("!");

		return sb.toString();
	}

	@Override
	public Packer formatAsProtocolStar(Packer p) {
		try {
			// The map size must equal the pairs written below: two fixed entries plus one for each
			// present key. With class and group only, the size is 4.
			p.writeMapBegin(2 + (params.containsKey("class") ? 1 : 0)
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
		// The values are joined with no separator, so class "a" and type "b" print as "ab".
		return String.format("Notificationd::unwatch: IDs: %s", (params
				.containsKey("class") ? params.getString("class") : "")
				+ (params.containsKey("type") ? params.getString("type") : "")
				+ (params.containsKey("group") ? params.getString("group")
						: ""));
	}
}
