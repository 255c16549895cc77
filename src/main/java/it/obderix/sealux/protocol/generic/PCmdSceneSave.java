/*
 * Builds the 5:3 command that saves a scene: a header with area, name, pos, sid and an ilist
 * field, followed by one 8:3 instrument-info record per object id. formatAsProtocol derives ilist
 * and those records from the objIds array when the array constructor set one. Otherwise it sends
 * the ilist already stored, as the Map constructor does. It writes the ilist it used back into
 * params and counts the records in cmdCount, which getCmdCount returns.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdSceneSave extends ProtocolCommand {

    public static int cmd_type = 5;

    private static final int PANEL_INSTRUMENTINFO_SUBCMDTYPE = 3;
    private static final int PANEL_INSTRUMENTINFO_CMDTYPE = 8;

    public static final int PANEL_INSTRUMENTINFO_CID = -1;

    private static int subcmd_type = 3;

    /**
     * Set only by formatAsProtocol and not written to the Parcel, so it is 0 before the first call
     * and after unparcelling.
     */
    private int cmdCount = 0;

    public static final String CmdCode = "5:3";

    @Override
    public String formatAsProtocol() {
        String c = CmdHeader(cmd_type, subcmd_type);

        // ^, !, | separatori
        c += "|" + String.format("area:%d", params.getInt("area"));
        c += "|" + String.format("name:%s", params.getString("name"));
        c += "|" + String.format("pos:%d", params.getInt("pos"));
        c += "|" + String.format("sid:%d", params.getInt("sid"));

        int[] objid = params.getIntArray("objIds");
        // With objIds present any stored ilist is ignored and rebuilt from scratch, so repeated
        // calls give the same text.
        String ilist = objid != null ? "" : params.getString("ilist", "");
        if (objid == null)
            objid = new int[0];
        cmdCount = 0;
        String data = "";
        // Each object becomes instrument i with its id as value, and ilist lists the indices, not
        // the ids: objIds {7, 9} give ilist "0;1" and two records with value:7 and value:9. ';' is
        // added only between entries.
        for (int i = 0; i < objid.length; i++) {
            cmdCount++;
            ilist += String.format("%d", i);
            data += CmdHeader(PANEL_INSTRUMENTINFO_CMDTYPE, PANEL_INSTRUMENTINFO_SUBCMDTYPE,PANEL_INSTRUMENTINFO_CID);
            data += "|" + String.format("instrumentid:%d", i);
            data += "|" + String.format("inst_type:%s", "asobj");
            data += "|" + String.format("value:%d", objid[i]);
            data += "!";
            if ((i + 1) < objid.length)
                ilist += ";";
        }
        params.putString("ilist", ilist);
        c += "|" + String.format("ilist:%s", params.getString("ilist"));
        c += "!";
        c += data;
        return c;
    }

    @Override
    public String toString() {
        return String.format("Scene::save: NAME %s", params.getString("name"));
    }

    public PCmdSceneSave(int areaId, String name, int[] objIds) {
        params.putInt("area", areaId);
        params.putString("name", name);
        // pos and sid are fixed at -1 for this constructor.
        params.putInt("pos", -1);
        params.putInt("sid", -1);

        params.putIntArray("objIds", objIds);
    }

    /**
     * Sets no pos, objIds or ilist, so pos is sent as 0 and ilist as empty.
     */
    public PCmdSceneSave(Scene scene) {
        params.putInt("area", scene.getAreaId());
        params.putString("name", scene.getName());
        params.putInt("sid", scene.getSid());
    }

    public PCmdSceneSave(Map<String, String> osc) {
        params.putInt("area", Integer.parseInt(osc.get("area")));
        params.putString("name", osc.get("name"));
        params.putInt("pos", Integer.parseInt(osc.get("pos")));
        params.putInt("sid", Integer.parseInt(osc.get("sid")));
        params.putString("ilist", osc.get("ilist"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdSceneSave(Parcel source) {
        cmd_type = source.readInt();
        subcmd_type = source.readInt();
        params = source.readBundle();
    }

    public int getCmdCount() {
        return cmdCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdSceneSave createFromParcel(Parcel source) {
            return new PCmdSceneSave(source);
        }

        @Override
        public PCmdSceneSave[] newArray(int size) {
            return new PCmdSceneSave[size];
        }
    };

}
