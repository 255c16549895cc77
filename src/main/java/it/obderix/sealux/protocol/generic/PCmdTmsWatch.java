/*
 * Builds the request with type 18 and subtype 20 over a list of IDs. The list is given directly or
 * parsed from the "idlist" map value, and it is kept in params under "idlist". The text form is
 * the header, "|idlist:" with the mkStringList output, and "!". The MessagePack form is a
 * three-entry map of cmd_type, subcmd_type and the idlist array. getIds exposes the stored array
 * as is.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdTmsWatch extends ProtocolCommand {

        public static final String CmdCode="18:20";
        public static final int cmd_type = 18;
        private static final int subcmd_type = 20;

        public PCmdTmsWatch(String[]ids) {
                super();

                //inizializza i parametri
                params.putStringArray("idlist", ids);
        }

        public PCmdTmsWatch(Map<String,String>values) {
                super();

                //inizializza i parametri di params con i dati preparati
                String idlist=values.get("idlist");
                if(!idlist.isEmpty()){
                        // The regex matches a double quote followed by a comma, so "a","b" becomes
                        // "a and "b", and prepareUUID then processes each piece in order.
                        String [] lista_ids=idlist.split("\\\",");
                        String []uuidlist=new String[lista_ids.length];
                        for(int i=0;i<uuidlist.length;i++){
                                uuidlist[i]=prepareUUID(lista_ids[i]);
                        }
                        params.putStringArray("idlist", uuidlist);
                }
                else{
                        // Empty input yields a one-element array holding "", so the encoders
                        // always get an array.
                        params.putStringArray("idlist", new String[] {""});
                }
        }

        @Override
        public String formatAsProtocol() {
                String outStr;

                //intestazione
                outStr = CmdHeader(cmd_type,subcmd_type);

                //lista parametri
                outStr+="|"+String.format("idlist:%s",mkStringList(params.getStringArray("idlist")));

                //fine comando
                outStr+="!";
                return outStr;
        }

         @Override
        public Packer formatAsProtocolStar(Packer pck) {
                String[] ids = params.getStringArray("idlist");
                try {
                        // The count of 3 must match the pairs written below, or the map is
                        // misframed.
                        pck.writeMapBegin(3); //cmd_type, subcmd_type, params
                        pck.write("cmd_type");
                        pck.write(cmd_type);
                        pck.write("subcmd_type");
                        pck.write(subcmd_type);

                        pck.write("idlist");
                        pck.writeArrayBegin(ids.length);
                        // IDs are written in stored order after an array header of the same
                        // length.
                        for(String s : ids) {
                                pck.write(s);
                        }
                        pck.writeArrayEnd();
                        pck.writeMapEnd();
                } catch (IOException e) {
                        // The stack trace is printed and the packer is still returned, possibly
                        // holding a partial map.
                        e.printStackTrace();
                }
                return pck;
        }

        @Override
        public String toString(){
                String outStr;

                //elenco ID
                outStr=String.format("Tms::watch: IDs: %s",mkStringList(params.getStringArray("idlist")));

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
