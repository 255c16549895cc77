/*
 * Builds naming queries that ask for a service address by command type, and decodes the replies
 * that carry that address. The CmdAddressKey constructor turns a command type into the "c" field
 * and an optional "id" field, removing a multiplexing offset. The map constructor keeps the
 * unescaped "addr", which getAddr then adjusts according to the naming type.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.AppConstants;
import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

@SuppressLint("ParcelCreator")
public class PCmdNaming extends ProtocolCommand {
    /**
     * 0x0E is 14, matching this code.
     */
    public static final String CmdCode = "14:0";

    public static final int cmd_type = 0x0E;
    private static final int subcmd_type = 0x00;

    public PCmdNaming(CmdAddressKey cmdAddr) {
        super();

        // This local shadows the static cmd_type; only the local is changed, and it is stored as
        // "c".
        int cmd_type = cmdAddr.getCmdType();

        String addr_id = "";
        // Type 21 gets no id, type 4 uses the terminal id, and any type above the hash of
        // RWPLUS_IDENTITY gets "rw+". If that hash is H, type H+5 is stored as c=5 with id "rw+".
        if (cmd_type == 21) {
            addr_id = "";
        }else if (cmd_type == 4) {
            addr_id = Integer.toString(cmdAddr.getAvtid());
        } else if (cmd_type > AppConstants.RWPLUS_IDENTITY.hashCode()) {
            addr_id = "rw+";
        }
        // if multiplexing, remove the offset
        if (cmd_type > AppConstants.RWPLUS_IDENTITY.hashCode()) {
            cmd_type -=  AppConstants.RWPLUS_IDENTITY.hashCode();
        }
        params.putInt("c", cmd_type);
        if (addr_id != null && !addr_id.isEmpty())
            params.putString("id", addr_id);
    }


    public PCmdNaming(Map<String, String> p) {
        super(p);
        params.putString("addr", StringEscapeUtils.unescapeJava(p.get("addr")));
    }

    public String formatAsProtocol() {
        String fmtstr = String.format("c:%s", params.get("c"));
        String cmd = CmdHeader(cmd_type, subcmd_type) + "|" + fmtstr;
        // The id field is appended only when present, so an empty id from the constructor yields
        // just the header and "|c:5!".
        if (params.get("id") != null)
            cmd += "|" + String.format("id:%s", params.get("id") != null ? params.get("id") : "");
        cmd += "!";
        return cmd;
    }

    public String toString() {
        return String.format("Naming::QueryServant: c %s, id %s", params.get("c"), params.get("id"));
    }

    public int getNamingCmdType() {
        return params.getInt("c");
    }

    public String getIdentity() {
		String id = params.getString("id");
		if (id == null)
			id = "";
		return id;
    }

    public String getAddr() {
		String addr = params.getString("addr");
		if (addr == null)
			return addr;

		boolean isHttpReq = getNamingCmdType() > 10 && getNamingCmdType()!=78 && getNamingCmdType()!=11&& getNamingCmdType()!=14;
		if (isHttpReq) {
			String[] ipport= addr.split(":");
			if (ipport.length == 1 || ipport[1].compareTo("6900")==0 || ipport[1].compareTo("6901")==0)
				return addr;
		}
		if (!addr.contains(":*") && isHttpReq)
			addr += ":*";
		return addr;
    }


    public int getCmdType() {
        return cmd_type;
    }

    public int getSubCmdType() {
        return subcmd_type;
    }
}
