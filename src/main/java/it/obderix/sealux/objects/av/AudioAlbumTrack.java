/*
 * Holds an album id, an album name and a track number. parse builds them from a JSON array [id,
 * name, trackNo], or from the first inner array when the outer array's first element is itself an
 * array.
 */
package it.obderix.sealux.objects.av;

import it.obderix.sealux.ArcaApp;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioAlbumTrack extends AVObject {
    private static final Logger Log = LoggerFactory.getLogger(AudioAlbumTrack.class.getSimpleName());
    private static void ERROR(String msg){Log.error(msg);}
    private static void DEBUG(String msg){ if(ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg); }
    private static void ERROR(String msg, Throwable t){Log.error(msg, t);}

    private final String albumID;
    private final String albumName;
    private final String trackNo;

    public AudioAlbumTrack(String id, String name, String trackNo) {
        this.albumID = id;
        this.albumName = name;
        this.trackNo = trackNo;
    }

    public String getAlbumID() {
        return albumID;
    }

    public String getTrackNo() {
        return trackNo;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Returns null when the outer array has fewer than two elements, and also on any parse error,
     * which is logged. For [12,"Live",3] it yields id 12, name Live and track 3. A missing or
     * non-integer third element leaves the track number empty. The length test applies to the
     * outer array, so [[12,"Live",3]] on its own gives null.
     */
    public static AudioAlbumTrack parse(String json){
        AudioAlbumTrack rv = null;
        try {
            JSONArray jArry = new JSONArray(json);
            if(jArry.length()>1){
                Object o = jArry.get(0);
                if(o instanceof JSONArray)
                    jArry = (JSONArray) o;

                String id = Integer.toString(jArry.getInt(0));
                String name = jArry.getString(1);
                String trackNo = "";
                try {
                    trackNo = Integer.toString(jArry.getInt(2));
                } catch (Throwable ignored) {}
                rv = new AudioAlbumTrack(id, name, trackNo);
            }
        } catch (Throwable t){ ERROR("Exception while parsing data:",t);}
        return rv;
    }

    @Override
    public String toString() {
        return "AudioVideoGenre{" +
                "albumID='" + albumID + '\'' +
                ", albumName='" + albumName + '\'' +
                ", trackNo='" + trackNo + '\'' +
                '}';
    }
}
