/*
 * Builds the request with type 13 and subtype 20 over a list of IDs, given directly or parsed from
 * a map. When it is built from a map, it also copies the "curr", "avg", "min" and "max" strings
 * into params, where the getters read them. Neither encoder sends those values. The text form adds
 * a fixed max_rate of 0 and ends in "!", while the MessagePack form is a three-entry map with only
 * the type, the subtype and the ID list.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdSemWatch extends ProtocolCommand {

        public static final String CmdCode="13:20";
        public static final int cmd_type = 13;
        private static final int subcmd_type = 20;

        public PCmdSemWatch(String[]ids) {
                super();

                //inizializza i parametri
                params.putStringArray("idlist", ids);
        }

        public PCmdSemWatch(Map<String,String>values) {
                super();

                //inizializza i parametri di params con i dati preparati
                String idlist=values.get("idlist");
                if(!idlist.isEmpty()){
                        // The regex matches a double quote followed by a comma, so "a","b" becomes
                        // "a and "b", and each piece then passes through prepareUUID.
                        String [] lista_ids=idlist.split("\\\",");
                        String []uuidlist=new String[lista_ids.length];
                        for(int i=0;i<uuidlist.length;i++){
                                uuidlist[i]=prepareUUID(lista_ids[i]);
                        }
                        params.putStringArray("idlist", uuidlist);
                }
                else{
                        // Empty input stores a single "" element rather than an empty array.
                        params.putStringArray("idlist", new String[] {""});
                }
                // Map.get returns null for an absent key, and the Bundle keeps that null, so
                // getCurr, getMin and getMax then return null.
                params.putString("curr", values.get("curr"));
                params.putString("avg", values.get("avg"));
                params.putString("min", values.get("min"));
                params.putString("max", values.get("max"));
        }

        @Override
        public String formatAsProtocol() {
                String outStr;

                //intestazione
                outStr = CmdHeader(cmd_type,subcmd_type);

                //lista parametri
                outStr+="|"+String.format("idlist:%s|max_rate:0",mkStringList(params.getStringArray("idlist")));

                //fine comando
                outStr+="!";
                return outStr;
        }

         @Override
        public Packer formatAsProtocolStar(Packer pck) {
                String[] ids = params.getStringArray("idlist");
                try {
                        // The count of 3 covers cmd_type, subcmd_type and idlist; max_rate and the
                        // curr/min/max values are not encoded here.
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
                outStr=String.format("Sem::watch: IDs: %s",mkStringList(params.getStringArray("idlist")));

                return outStr;
        }

        public String[] getIds(){
                return params.getStringArray("idlist");
        }

        public String getCurr(){
                return params.getString("curr");
        }

        public String getMin(){
                return params.getString("min");
        }
        public String getMax(){
                return params.getString("max");
        }
        @Override
        public int getCmdType() {
                return cmd_type;
        }

}
