/*
 * Holds an error reply parsed from a key/value map, keeping the numeric codes and the text in the
 * bundle. getErrcode and getErrorTxt supply defaults when keys are absent, and formatAsProtocol
 * re-encodes only the code.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdGenericError extends ProtocolCommand {
    public static final String CmdCode = "-1:-1";

    public  static final int  cmd_type = -1;
    private static final int  subcmd_type = -1;

    public PCmdGenericError(Map<String, String> p)    {
        super();
        // Each numeric value goes through Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException out of the constructor.
        if (p.containsKey("errcode"))
            params.putInt("errcode", Integer.parseInt(p.get("errcode")));
        if (p.containsKey("error"))
                params.putInt("error", Integer.parseInt(p.get("error")));
        if (p.containsKey("error_txt"))
            params.putString("error_txt", p.get("error_txt"));
        if (p.containsKey("cmd_name"))
            params.putString("cmd_name", p.get("cmd_name"));
    }

	/*!
	 * @abstract  formatting a command
	 *
	 * @return A complete string prepared for sending
	 */

    public String formatAsProtocol() {
        // If "errcode" was absent, Bundle.getInt yields 0 here. getErrcode differs: it falls back
        // to "error" and then to -1.
        String fmtstr = String.format("errcode:%d", this.params.getInt("errcode"));
        String cmd = CmdHeader(cmd_type) + "|" + fmtstr + "!";
        return cmd;
    }

    public String toString() {
        return String.format("GenericError: errcode %d error:%s", getErrcode(), getErrorTxt());
    }

    public int getErrcode() {
        // Prefers "errcode", then "error". A map holding only error=5 gives 5, and one with
        // neither key gives -1.
        if (params.containsKey("errcode"))
            return params.getInt("errcode");
        if (params.containsKey("error"))
            return params.getInt("error");
        return -1;
    }

    public String getErrorTxt() {
        if (params.containsKey("error_txt"))
            return params.getString("error_txt");

        return "";
    }

    public int getCmdType() {
        return cmd_type;
    }
}
