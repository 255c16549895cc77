/*
 * Builds the request with type 18 and subtype 21 over a list of IDs. The list is passed in
 * directly or parsed from the "idlist" map value, and it is stored in params under "idlist".
 * formatAsProtocol produces the header, "|idlist:" with the mkStringList output, and "!".
 * formatAsProtocolStar writes a MessagePack map of cmd_type, subcmd_type and the idlist array.
 * getIds returns the stored array as is.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdTmsUnWatch extends ProtocolCommand{

        public static final String CmdCode="18:21";
        public static final int cmd_type = 18;
        private static final int subcmd_type = 21;

        public PCmdTmsUnWatch(String[]ids) {
                super();

                //inizializza i parametri
                params.putStringArray("idlist", ids);
        }

        public PCmdTmsUnWatch(Map<String,String>values) {
                super();

                //inizializza i parametri di params con i dati preparati
                String idlist=values.get("idlist");
                if(!idlist.isEmpty()){
                        // The regex matches a double quote followed by a comma, so "a","b" becomes
                        // "a and "b"; each piece goes through prepareUUID, and the array length
                        // equals the number of pieces.
                        String [] lista_ids=idlist.split("\\\",");
                        String []uuidlist=new String[lista_ids.length];
                        for(int i=0;i<uuidlist.length;i++){
                                uuidlist[i]=prepareUUID(lista_ids[i]);
                        }
                        params.putStringArray("idlist", uuidlist);
                }
                else{
                        // An empty string yields a one-element array holding "", so the encoders
                        // get an array rather than null.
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
                        // IDs are written in stored order, one string each, after an array header
                        // sized to the same length.
                        for(String s : ids) {
                                pck.write(s);
                        }
                        pck.writeArrayEnd();
                        pck.writeMapEnd();
                } catch (IOException e) {
                        // On an IOException the stack trace is printed and the packer is still
                        // returned, possibly with a partial map.
                        e.printStackTrace();
                }
                return pck;
        }

        @Override
        public String toString(){
                String outStr;

                //elenco ID
                outStr=String.format("Tms::unwatch: IDs: %s",mkStringList(params.getStringArray("idlist")));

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
