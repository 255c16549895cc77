/*
 * Requests a snapshot in one of two forms, each with a snap type: by area, which stores areaId, or
 * by a list of object ids, which stores idlist. formatAsProtocol and toString choose the form by
 * whether areaId is present, so only the area constructor yields the area:N field. The map
 * constructor always takes the id-list form.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

/*
 * ask for the snapshot of an area/floor of domotic objects
*/
@SuppressLint("ParcelCreator")
public class PCmdDomoSnapshot extends ProtocolCommand {

    public static final int cmd_type = 2;
    private static final int subcmd_type = 0;

    public static final String CmdCode = "2:0";

    public PCmdDomoSnapshot(String type, int areaId){
        params.putInt("areaId", areaId);
        params.putString("type", type);
    }

    public PCmdDomoSnapshot(String type, String[] ids){
        params.putStringArray("idlist", ids);
        params.putString("type", type);
    }

    /**
     * Splits idlist on ';', so "12;15" becomes {"12","15"}; an empty string is stored as a
     * one-element array holding "". A null idlist throws on isEmpty, so the key must be present.
     */
    public PCmdDomoSnapshot(Map<String, String> params){
        this.params.putString("type", params.get("snap_type"));
        String idList = params.get("idlist");
        if(!idList.isEmpty()) {
            String[] data = idList.split(";");
            this.params.putStringArray("idlist", data);
        }else {
            this.params.putStringArray("idlist", new String[]{""});
        }
    }

    @Override
    public String formatAsProtocol(){
        // Example: type floor with areaId 3 gives the CmdHeader(2, 0) text followed by
        // |snap_type:floor|area:3!.
        if(params.containsKey("areaId"))
            return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("snap_type:%s|area:%d",
                        params.getString("type"),
                        params.getInt("areaId"))
                + "!";
        else
            return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("snap_type:%s|idlist:%s",
                        params.getString("type"),
                        mkStringList(params.getStringArray("idlist")))
                + "!";
    }

    @Override
    public String toString(){
        if(params.containsKey("areaId"))
            return String.format("Domo::snapshot: type %s, area ID %d",
                    params.getString("type"),
                    params.getInt("areaId"));
        else
            return String.format("Domo::snapshot: type %s, objs %s",
                    params.getString("type"),
                    mkStringList(params.getStringArray("idlist")));
    }

    /**
     * In the id-list form no areaId is stored, so this returns the Bundle default 0.
     */
    public int getAreaId(){
        return params.getInt("areaId");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
