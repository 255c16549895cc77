/*
 * Acknowledgement carrying a single integer error code under command type 100. formatAsProtocol
 * renders it as the type-only header plus |errcode:N!, so errcode 5 gives |errcode:5! after the
 * header.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

@SuppressLint("ParcelCreator")
public class PCmdAck extends ProtocolCommand {

    public static final int cmd_type = 100;
    private static final int subcmd_type = -1;
    public static final String CmdCode = cmd_type + ":";

    public PCmdAck(int errcode) {
        params.putInt("errcode", errcode);
    }

    @Override
    public String toString() {
        return String.format("Ack: errcode %d", params.getInt("errcode"));
    }

    @Override
    public String formatAsProtocol() {
        String str = String.format("errcode:%d", params.getInt("errcode"));
        return CmdHeader(cmd_type) + "|" + str + "!";
    }

    /**
     * Any nonzero code counts as an error, negative codes included.
     */
    public boolean isError() {
        return (params.getInt("errcode")!=0)? true : false;
    }

    public int getErrcode() {
        return params.getInt("errcode");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
