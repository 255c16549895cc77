/*
 * Immutable zone description that Android can pass between components as a Parcelable. The
 * constructor splits the comma-separated gateway IP and name lists into arrays. writeToParcel and
 * the private Parcel constructor must handle the fields in exactly the same order, or values shift
 * into the wrong fields. A static current-device index is shared process-wide and is not tied to
 * any zone.
 */
package it.obderix.sealux.objects;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class ZoneDetailed implements Parcelable {

    private final int areaId;
    private final String title;
    private final String imageUrl, dDesc;
    private final String[] gwiplist;
    private final String[] gwnamelist;
    private final String settings;
    private final String type;
    private final String urca;
    private final String url;

    public ZoneDetailed(int areaId, String title, String imageUrl, String gwiplist, String gwnamelist, String settings, String type, String urca, String url, String dDesc) {
        this.areaId = areaId;
        this.title = title;
        this.imageUrl = imageUrl;
        // A null list counts as empty, and splitting an empty string yields one empty element, so
        // each array has at least one entry; "a,b" gives two.
        this.gwiplist = (gwiplist!=null ? gwiplist : "").split(",");
        this.gwnamelist = (gwnamelist!=null ? gwnamelist : "").split(",");
        this.settings = settings;
        this.type = type;
        this.urca = urca;
        this.url = url;
        this.dDesc = dDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(areaId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        // Each length is written before its array so the reader can size the array that
        // readStringArray fills.
        dest.writeInt(gwiplist.length);
        dest.writeStringArray(gwiplist);
        dest.writeInt(gwnamelist.length);
        dest.writeStringArray(gwnamelist);
        dest.writeString(settings);
        dest.writeString(type);
        dest.writeString(urca);
        dest.writeString(url);
        dest.writeString(dDesc);
    }

    /**
     * Static and shared by all zones; starts at 0.
     */
    private static int currDevice = 0;

    public static void setCurrDevice(int i) {
        currDevice = i;
    }

    public static int getCurrDevice() {
        return currDevice;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String[] getGwiplist() {
        return gwiplist;
    }

    public String[] getGwnamelist() {
        return gwnamelist;
    }

    public String getTitle() {
        return title;
    }

    public String getdDesc() {
        return dDesc;
    }

    private ZoneDetailed(Parcel in) {
        this.areaId = in.readInt();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.gwiplist = new String[in.readInt()];
        in.readStringArray(gwiplist);
        this.gwnamelist = new String[in.readInt()];
        in.readStringArray(gwnamelist);
        this.settings = in.readString();
        this.type = in.readString();
        this.urca = in.readString();
        this.url = in.readString();
        this.dDesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable. It rebuilds a zone through the private Parcel constructor.
     */
    public static final Creator<ZoneDetailed> CREATOR = new Creator<ZoneDetailed>() {
        @Override
        public ZoneDetailed createFromParcel(Parcel source) {
            return new ZoneDetailed(source);
        }

        @Override
        public ZoneDetailed[] newArray(int size) {
            return new ZoneDetailed[size];
        }
    };
}
