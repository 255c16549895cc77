/*
 * Stands for a timeout rather than a real request: it uses -1 as its command type, keeps no
 * parameters and formats to an empty protocol string.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

@SuppressLint("ParcelCreator")
public class PCmdDummyTimeout extends ProtocolCommand {

    public static final int cmd_type = -1;
    private static final int subcmd_type = -1; //not used
    
    public static final String CmdCode = "-1:-1";

    public PCmdDummyTimeout(){
    }

    @Override
    public String toString(){
        return String.format("PCmdDummyTimeout: ");
    }

    /**
     * An empty string, so the command adds no protocol text.
     */
    @Override
    public String formatAsProtocol(){
        return "";
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

}
