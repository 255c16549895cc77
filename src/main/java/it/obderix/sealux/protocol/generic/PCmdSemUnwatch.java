/*
 * Builds the request with type 13 and subtype 21 that carries a list of IDs. The list is either
 * given directly or parsed from a key/value map, and it is stored in the inherited params bundle
 * under "idlist". It is sent either as a pipe-delimited text line ending in "!" or as a
 * three-entry MessagePack map.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdSemUnwatch extends ProtocolCommand{
	
	public static final String CmdCode="13:21";
	public static final int cmd_type = 13;
	private static final int subcmd_type = 21;

	public PCmdSemUnwatch(String[]ids) {
		super();
		
		//inizializza i parametri
		params.putStringArray("idlist", ids);
	}

	public PCmdSemUnwatch(Map<String,String>values) {
		super();  
		
		//inizializza i parametri di params con i dati preparati
		String idlist=values.get("idlist");
		if(!idlist.isEmpty()){
			// The regex matches a double quote followed by a comma, so "a","b" splits into "a and
			// "b" before each piece goes through prepareUUID.
			String [] lista_ids=idlist.split("\\\",");
			String []uuidlist=new String[lista_ids.length];
			for(int i=0;i<uuidlist.length;i++){
				uuidlist[i]=prepareUUID(lista_ids[i]);
			}
			params.putStringArray("idlist", uuidlist);
		}
		else{
			// An empty input still stores a one-element array holding "", so both encoders get a
			// non-null list.
			params.putStringArray("idlist", new String[] {""});
		}
	}

	@Override
	public String formatAsProtocol() {
		String outStr;
		
		//intestazione
		outStr = CmdHeader(cmd_type,subcmd_type);
		
		//lista parametri
		outStr+=String.format("|idlist:%s",mkStringList(params.getStringArray("idlist")));
		
		//fine comando
		outStr+="!";
		return outStr;
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer pck) {
		String[] ids = params.getStringArray("idlist");
		try {
			// The count of 3 must match the three key/value pairs written below.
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

	@Override
	public String toString(){
		String outStr;
		
		//elenco ID
		outStr=String.format("Sem::unwatch: IDs: %s",mkStringList(params.getStringArray("idlist")));
		
		return outStr;
	}

	public String[] getIds(){
		return params.getStringArray("idlist");
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}


}
