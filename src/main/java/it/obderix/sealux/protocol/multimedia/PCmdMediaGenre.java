/*
 * Holds a genre's id and name taken from a reply map and exposes them through getters. Its text
 * form is only "!", its MessagePack form writes nothing, and its Parcel support carries the bundle
 * plus the two type numbers.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaGenre extends ProtocolCommand {

	public static final String CmdCode = "3:15";
    public static int cmd_type = 3;
    private static int subcmd_type = 15;
    
    public PCmdMediaGenre(){}
    

    /**
     * @param vars
     */
    public PCmdMediaGenre(Map<String, String> vars) {
        // Both values are copied as given, without prepareString, and a missing key stores null.
        params.putString("name", vars.get("name"));
        params.putString("id", vars.get("id"));
    }

    @Override
    public String formatAsProtocol() {
        return "!";

    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("Media::genre %s:%s", this.getID(),this.getName());
    }

    public String getID() {
        return params.getString("id");
    }

    public String getName() {
        return params.getString("name");
    }

    @Override
    public int getCmdType() {
        return this.cmd_type;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdMediaGenre createFromParcel(Parcel in) {
            return new PCmdMediaGenre(in);
        }

        public PCmdMediaGenre[] newArray(int size) {
            return new PCmdMediaGenre[size];
        }
    };
    /**
     * Reads two ints and then the bundle, matching the order writeToParcel uses.
     */
    public PCmdMediaGenre(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        this.params = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
