/*
 * Builds the index query with command type 3 and subcommand 7, holding its type, term, user,
 * condition keys and an optional sequence type in the inherited params Bundle. The values come
 * either as separate arguments or from a string map. formatAsProtocol turns them into a
 * pipe-separated line ending in "!", the getters read them back, and the Parcelable members move
 * the two codes and the Bundle across parcels, while formatAsProtocolStar writes nothing.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaGetIndex extends ProtocolCommand {
    public final static String CmdCode  = "3:7";

    public static int cmd_type = 3;
    private static int subcmd_type = 7;
    /**
     * Only the Bundle key uses this constant, because formatAsProtocol spells the wire label
     * "gi_type:" out literally, so changing TYPE does not change the output text.
     */
    private static final String TYPE = "gi_type";

    /**
     * Instantiates a new p cmd media get index.
     * 
     * @param type the type
     * @param term the term
     * @param user the user
     * @param condkeys the condkeys
     * @param seqtype the seqtype
     */
    public PCmdMediaGetIndex(String type, String term, String user, String condkeys, String seqtype){
        params.putString(TYPE, type);
        params.putString("term", term);
        params.putString("user", user);
        params.putString("condkeys", condkeys);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves seqtype out of params
        // and therefore out of the formatted line.
        if (!TextUtils.isEmpty(seqtype)) {
            params.putString("seqtype", seqtype);
        }
    }

    public PCmdMediaGetIndex(Map<String, String> cmdParams) {
        // Keys missing from the map are stored as null values and later print as "null".
        params.putString(TYPE, cmdParams.get(TYPE));
        params.putString("term", cmdParams.get("term"));
        params.putString("user", cmdParams.get("user"));
        params.putString("condkeys", cmdParams.get("condkeys"));
        if (!TextUtils.isEmpty(cmdParams.get("seqtype"))) {
            params.putString("seqtype", cmdParams.get("seqtype"));
        }
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public String formatAsProtocol() {
        String ret = CmdHeader(cmd_type, subcmd_type)+"|"+String.
                format("gi_type:%s|term:%s|user:%s|condkeys:%s",
                       params.get(TYPE), params.get("term"),
                       params.get("user"), params.get("condkeys"));
        // Example: type T, term X, user U, condkeys K and seqtype S give the header, then
        // "|gi_type:T|term:X|user:U|condkeys:K|seqtype:S!". With an empty seqtype the line ends
        // right after condkeys.
        if (!TextUtils.isEmpty(params.getString("seqtype"))) {
            ret += "|" + String.format("seqtype:%s", params.get("seqtype"));
        }
        ret += "!";
        return ret;
    }

    @Override
    public String toString() {
        return String.format("Media::GET_OBJ_IDX2: %s", params.get(TYPE));
    }

    public int getAreaId() {
        return params.getInt("areaId");
    }

    /**
     * Neither constructor stores "tid" or "areaId", so these getters return Bundle.getInt's
     * default of 0 unless those keys are put into params some other way.
     */
    public int getTid() {
        return params.getInt("tid");
    }

    public String getType() {
        return params.getString(TYPE);
    }

    public String getCondKeys() {
        return params.getString("condkeys");
    }

    public String getSeqType() {
        return params.getString("seqtype");
    }

    public static final Parcelable.Creator<PCmdMediaGetIndex> CREATOR = new Parcelable.Creator<PCmdMediaGetIndex>() {
        public PCmdMediaGetIndex createFromParcel(Parcel in) {
            return new PCmdMediaGetIndex(in);
        }

        public PCmdMediaGetIndex[] newArray(int size) {
            return new PCmdMediaGetIndex[size];
        }
    };

    // constructor for Parcel
    private PCmdMediaGetIndex(Parcel in) {
        // Assigns the shared static codes and then reads the Bundle, in the same order
        // writeToParcel writes them.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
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

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        //not implemented command
        return packer;
    }

}
