/*
 * Builds the snapshot request with type 18 and subtype 0 for an area and a list of IDs. The direct
 * constructor stores both values. The map constructor stores only the area, taken from the "area"
 * key. MessagePack encoding writes the type, the subtype and the ID list, while the area is kept
 * only for getAreaId. toString prints the stored list.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdTmsSnapshot extends ProtocolCommand{

	public static final String CmdCode="18:0";
	public static final int cmd_type = 18;
	private static final int subcmd_type = 0;

	public PCmdTmsSnapshot(int areaId, String[] idList) {
		super();

		//inizializza i parametri di params con i dati preparati
		params.putInt("areaId", areaId);
		params.putStringArray("idlist",idList);
	}

	public PCmdTmsSnapshot(Map<String,String> values ){

		//inizializza i parametri di params con i dati preparati
		params.putInt("areaId", Integer.parseInt(values.get("area")));
	}

	@Override
	public Packer formatAsProtocolStar(Packer pck) {
		String[] ids = params.getStringArray("idlist");
		try {
			// The count of 3 covers the type, the subtype and idlist; areaId is not encoded.
			pck.writeMapBegin(3); //cmd_type, subcmd_type, params
			pck.write("cmd_type");
			pck.write(cmd_type);
			pck.write("subcmd_type");
			pck.write(subcmd_type);

			pck.write("idlist");
			pck.writeArrayBegin(ids.length);
			for(String s : ids) {
				pck.write(s);
			}
			pck.writeArrayEnd();
			pck.writeMapEnd();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pck;
	}

	// toString per usare in formato text
	@Override
	public String toString(){
		String outStr;

		// Arrays.toString prints "null" when no list is stored, as happens after the map
		// constructor.
		outStr=String.format("SEM::snapshot:  isList: %s",Arrays.toString(params.getStringArray("idlist")));

		return outStr;
	}

	public int getAreaId(){
		return params.getInt("areaId");
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

}
