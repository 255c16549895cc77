/*
 * Handles acknowledgement of notifications by UUID, built either from a list of ids to send or
 * from a received map. formatAsProtocol emits the ids as text, and formatAsProtocolStar writes a
 * MessagePack map holding the codes and an array of ids. Both read the same "ids" string array.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class PCmdNotificationdAck extends ProtocolCommand {
    /**
     * 0x14 and 0x07 are 20 and 7, matching this code.
     */
    public static final String CmdCode = "20:7";

    public static final int cmd_type = 0x14;
    private static final int subcmd_type = 0x07;

    private final static Logger Log =  LoggerFactory.getLogger(PanelsManager.class.getSimpleName());
    private static void DEBUG(String m) {if (ArcaApp.ENABLE_LOGS_PROTOCOL) Log.debug(m);}
    private static void ERROR(String m) {
        Log.error(m);
    }
    private static void ERROR(String m, Throwable t) {
        Log.error(m,t);
    }


    public PCmdNotificationdAck(String ids[]) {
        super();
        params.putStringArray("ids", ids);

    }

    public PCmdNotificationdAck(Map<String, String> p) {
        super();
        String s = p.get("ids");
        // Requires an "ids" entry, because s.isEmpty() on a missing key throws
        // NullPointerException. An empty string stores one empty id rather than an empty array.
        if (!s.isEmpty()){
            // The regex matches a quote followed by a comma, so "a","b" splits into "a and "b".
            // Each piece is then passed to prepareUUID.
            String[] ids = s.split("\\\",");
            String[] sUUIDs = new String[ids.length];

            for (int  i = 0; i < sUUIDs.length; i++){
                sUUIDs[i] = ProtocolCommand.prepareUUID(ids[i]);
            }
            params.putStringArray("ids", sUUIDs);
        }else {
            params.putStringArray("ids", new String[]{""});
        }
    }

    public String toString() {
        return String.format("Notificationd::ack");
    }

    public String[] getIds() {
        return params.getStringArray("ids");
    }


    public String formatAsProtocol() {
        String fmtstr = String.format("ids:%s", mkStringList(params.getStringArray("ids")));
        String cmd = CmdHeader(cmd_type, subcmd_type) + "|" + "|" + fmtstr + "!";
        return cmd;
    }

    public Packer formatAsProtocolStar(Packer pk) {
        String[] ids = params.getStringArray("ids");
        try {
            // Three entries: the two codes and the ids array. The array length written first must
            // match the number of ids that follow.
            pk.writeMapBegin(3);
            pk.write("cmd_type");
            pk.write(cmd_type);
            pk.write("subcmd_type");
            pk.write(subcmd_type);
            pk.write("ids");

            pk.writeArrayBegin(ids.length);
            for (String id : ids){
                pk.write(id);
            }
            pk.writeArrayEnd();


            pk.writeMapEnd();
        } catch (IOException e) {
            // On IOException the trace is printed and the packer is returned with whatever was
            // already written.
            e.printStackTrace();
        }
        return pk;
    }

    public int getCmdType() {
        return cmd_type;
    }

    public int getSubCmdType() {
        return subcmd_type;
    }
}
