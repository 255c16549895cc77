/*
 * Builds notification-history queries and decodes their replies. Two constructors fill query
 * filters: class, limit, an optional "to" value, or an ack flag. formatAsProtocol and
 * formatAsProtocolStar encode these filters and skip absent keys. The map constructor instead
 * stores a record count and the raw records text, which getNotifications parses as a JSON array.
 * The class overrides CmdHeader, so its text form starts with labelled cmd_type and subcmd_type
 * fields.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.msgpack.packer.Packer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class PCmdNotificationdHistory extends ProtocolCommand {
    public static final String CmdCode = "20:10";

    public static final int cmd_type = 0x14;
    /**
     * 0x14 and 0x0A are 20 and 10, matching this code.
     */
    private static final int subcmd_type = 0x0A;

    private final static Logger Log =  LoggerFactory.getLogger(PanelsManager.class.getSimpleName());
    private static void DEBUG(String m) {if (ArcaApp.ENABLE_LOGS_PROTOCOL) Log.debug(m);}
    private static void ERROR(String m) {
        Log.error(m);
    }
    private static void ERROR(String m, Throwable t) {
        Log.error(m,t);
    }

    public PCmdNotificationdHistory(String cls,int limit,double to) {
        super();

        // A null class leaves the filter out of both encodings.
        if (cls!=null)
            params.putString("class", cls);

        // Only the value -1 omits "to"; any other value, including 0, is sent.
        if (to!=-1)
            params.putDouble("to",to);

        params.putInt("limit", limit);
    }
    public PCmdNotificationdHistory(String cls,boolean ack) {
        super();
        if (cls!=null)
            params.putString("class", cls);
        // The flag is sent as 1 or 0, and limit is fixed at 1.
        params.putInt("ack", ack?1:0);
        params.putInt("limit", 1);
    }

    public PCmdNotificationdHistory(Map<String, String> p) {
        super();
        // Requires "count" holding an integer; Integer.parseInt throws NumberFormatException
        // otherwise.
        this.params.putInt("count", Integer.parseInt(p.get("count")));
        String records = p.get("records");
        // The records text is wrapped in brackets so getNotifications can parse it as one JSON
        // array. For example, {"a":1},{"a":2} becomes a two-element array.
        this.params.putString("records",String.format("[%s]", records));
    }

    public String formatAsProtocol() {
        // For new PCmdNotificationdHistory("alarm", 10, -1) this gives
        // "cmd_type:20|subcmd_type:10|limit:10|class:alarm!". None of this class's constructors
        // sets type, from or last_secs, but each is encoded if present.
        String cmd = CmdHeader(cmd_type, subcmd_type)
                +    (params.containsKey("limit")?"|limit:"+params.getInt("limit"):"")
                +    (params.containsKey("class")?"|class:"+params.getString("class"):"")
                +    (params.containsKey("type") ?"|type:"+params.getString("type") :"")
                +    (params.containsKey("from") ?"|from:"+params.getInt("from") :"")
                +    (params.containsKey("to") ?"|to:"+params.getDouble("to") :"")
                +    (params.containsKey("last_secs") ?"|last_secs:"+params.getFloat("last_secs") :"")
                +    (params.containsKey("ack") ?"|ack:"+params.getInt("ack") :"")
                + "!";
        return cmd;
    }

    public Packer formatAsProtocolStar(Packer pk) {
        try {
            // The size is 2 for the codes plus one per present key, so it must stay in step with
            // the conditional writes below. The ack constructor with a class gives 2+1+1+1 = 5.
            int items = 2 + (params.containsKey("class")?1:0)+(params.containsKey("type")?1:0)+(params.containsKey("from")?1:0)+(params.containsKey("to")?1:0)+(params.containsKey("last_secs")?1:0) + (params.containsKey("limit")?1:0) +   (params.containsKey("ack")?1:0);
            pk.writeMapBegin(items);
            pk.write("cmd_type");  pk.write(cmd_type);
            pk.write("subcmd_type");  pk.write(subcmd_type);
            if (params.containsKey("class")) {
            pk.write("class"); pk.write(params.getString("class"));
            }
            if (params.containsKey("type")){
                pk.write("type");
                pk.write(params.getString("type"));
            }
            if (params.containsKey("from")) {
                pk.write("from"); pk.write(params.getInt("from"));
            }
            if (params.containsKey("to")) {
                pk.write("to"); pk.write(params.getDouble("to"));
            }
            if (params.containsKey("last_secs")) {
                pk.write("last_secs"); pk.write(params.getFloat("last_secs"));
            }
                if (params.containsKey("ack")) {
                    pk.write("ack");pk.write(params.getInt("ack"));
                }
            if (params.containsKey("limit")){
                pk.write("limit"); pk.write(params.getInt("limit"));
            }
            pk.writeMapEnd();
        } catch (IOException e) {ERROR("Exception:",e);

        }
        return pk;
    }

    /**
     * Replaces ProtocolCommand's header with labelled codes, for example
     * "cmd_type:20|subcmd_type:10", which both formatAsProtocol and the example above rely on.
     */
    protected String CmdHeader(int cmd, int subcmd) {
        return String.format("cmd_type:%d|subcmd_type:%d", cmd, subcmd);
    }

    public String toString() {
        String s = "";
        if (params.containsKey("class"))  s+=" class:"+params.getString("class");
        if (params.containsKey("type"))   s+=" type:"+params.getString("type");
        // The count shows 0 for queries, since only the map constructor stores it.
        return String.format("Notificationd::history: %s count:%d",  s,getCount());
    }

    public JSONArray getNotifications() {
        try {
            // Any parse failure is logged and turned into null, including on query objects that
            // hold no records, so callers must check for null.
            JSONArray array = new JSONArray(params.getString("records"));
            return array;
        } catch (Throwable t) {
            ERROR("getNotifications Exception",t);
        }
        return null;
    }

    public int getCount() {
        return params.containsKey("count") ? params.getInt("count") : 0;
    }

    public int getCmdType() {
        return cmd_type;
    }

    public int getSubCmdType() {
        return subcmd_type;
    }
}
