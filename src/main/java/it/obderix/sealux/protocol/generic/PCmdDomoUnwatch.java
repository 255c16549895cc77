/*
 * Asks to stop watching a set of objects, carrying a tid and an id list. The map constructor
 * parses tid, splits the ';'-separated list and passes each entry through prepareUUID.
 * formatAsProtocol writes tid and the list after the CmdHeader text.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoUnwatch extends ProtocolCommand {

    public static final int cmd_type = 2;
    private static final int subcmd_type = 21;

    public static final String CmdCode = "2:21";

    public PCmdDomoUnwatch(int tId, String[] idlist){
        params.putInt("tid", tId);
        params.putStringArray("idlist", idlist);
    }

    /**
     * split drops trailing empty entries, so "a;b;" gives two ids while "a;;b" keeps an empty
     * middle one. An empty list is stored as {""} without calling prepareUUID, and a non-numeric
     * tid throws NumberFormatException.
     */
    public PCmdDomoUnwatch(Map<String, String> params){
        this.params.putInt("tid", Integer.parseInt(params.get("tid")));
        String idList = params.get("idlist");
        if(!idList.isEmpty()) {
            String[] data = idList.split(";");
            String[] fmt_data = new String[data.length];
            for(int i=0; i<fmt_data.length; i++)
                fmt_data[i] = prepareUUID(data[i]);
            this.params.putStringArray("idlist", fmt_data);
        }else {
            this.params.putStringArray("idlist", new String[]{""});
        }
    }

    @Override
    public String formatAsProtocol(){
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("tid:%d|idlist:%s",
                        params.getInt("tid"),
                        mkStringList(params.getStringArray("idlist")))
                + "!";
    }

    /**
     * Shows only the ids, not the tid.
     */
    @Override
    public String toString(){
        return String.format("Domo::unwatch: IDs: %s",
                mkStringList(params.getStringArray("idlist")));
    }

    public String[] getIds(){
        return params.getStringArray("idlist");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
