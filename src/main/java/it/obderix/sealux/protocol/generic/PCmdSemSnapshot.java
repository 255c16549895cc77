/*
 * Builds the 13:0 snapshot request, either as text or as a MessagePack map, from the idlist array
 * in the params Bundle. The text form lists the ids separated by spaces, and the packed form
 * writes them as an array next to the two codes. Neither sends areaId or the snapshot type, which
 * stay in params and, for areaId, getAreaId.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdSemSnapshot extends ProtocolCommand {

	/**
	 * Unlike the other commands these codes are final, so nothing can reassign them.
	 */
	public static final int cmd_type = 13;
    private static final int subcmd_type = 0;

	public static final String CmdCode = "13:0";


	@Override
	public String formatAsProtocol() {
        String c = CmdHeader(cmd_type,subcmd_type);

        StringBuilder sc = new StringBuilder();
        // The map constructor stores an empty idlist, so only the (areaId, idlist) constructor
        // sends ids.
        String[] tx =  params.getStringArray("idlist");
        // Each id is followed by a space, so ids "4" and "7" give "idlist:4 7 "; a null idlist
        // throws NullPointerException here.
        for (String s : tx ) {
            sc.append(s).append(" ");
        }
        c += "|" + String.format("idlist:%s", sc.toString());
        c += "!";

		return c;
	}

    @Override
    public Packer formatAsProtocolStar(Packer packer) {

        String[] tx = params.getStringArray("idlist");

        try {
            // The map size 3 must match the three key-value pairs written below. On IOException
            // the trace is printed and the packer is returned with whatever was written.
            packer.writeMapBegin(3);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("idlist");
            packer.writeArrayBegin(tx.length);
            for (String t : tx) {
                packer.write(t);
            }
            packer.writeArrayEnd();

            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return packer;
    }

    @Override
	public String toString() {
		return String.format("SEM::snapshot:  isList: %s", Arrays.toString(params.getStringArray("idlist")));
	}

	public PCmdSemSnapshot(int areaId, String[] idlist) {
		params.putInt("areaId", areaId);
		params.putStringArray("idlist",idlist);
	}
	
	/**
	 * Only keys present in the map are stored, besides an empty idlist. snap_type is kept under
	 * "type".
	 */
	public PCmdSemSnapshot(Map<String,String> osc) {
		params.putStringArray("idlist", new String[0]);
		if (osc.containsKey("area"))
		params.putInt("areaId",Integer.parseInt(osc.get("area")));
		if (osc.containsKey("snap_type"))
		params.putString("type",osc.get("snap_type"));
	}
	
	public int getAreaId() {
		return params.getInt("areaId");
	}
	
	
	@Override
	public int getCmdType() {
		return cmd_type;
	}


}
