/*
 * Wraps a device id so it can pass through Android Parcels. writeToParcel writes the single int,
 * and the private Parcel constructor, reached through CREATOR, reads it back in the same order.
 */
package it.obderix.sealux.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneDevice implements Parcelable {
    private final String TAG = SceneDevice.class.getSimpleName();

    private int devId;

    public SceneDevice(int devId) {
        this.devId = devId;
    }

    public int getDevId() {
        return devId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(devId);
    }

    private SceneDevice(Parcel parcel) {
        this.devId = parcel.readInt();
    }

    @Override
    public String toString() {
        return "SceneDevice{" +
                "devId=" + devId +
                '}';
    }

    /**
     * Android needs this static CREATOR field to rebuild instances from a Parcel; newArray makes
     * arrays of the requested size.
     */
    public static final Creator<SceneDevice> CREATOR = new Creator<SceneDevice>() {
        @Override
        public SceneDevice createFromParcel(Parcel parcel) {
            return new SceneDevice(parcel);
        }

        @Override
        public SceneDevice[] newArray(int i) {
            return new SceneDevice[i];
        }
    };
}
