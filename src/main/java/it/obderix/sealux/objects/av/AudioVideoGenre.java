/*
 * Genre value that pairs a string key with a name, built by parse from a JSON array [key, name] or
 * from its first element when that is itself an array. Equality needs both key and name to match.
 * The hash uses only the key, which equal genres always share.
 */
package it.obderix.sealux.objects.av;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioVideoGenre extends AVObject {

    private static final Logger Log = LoggerFactory.getLogger(AudioVideoGenre.class.getSimpleName());
    private static void ERROR(String msg){Log.error(msg);}
    private static void DEBUG(String msg){ Log.debug(msg); }
    private static void ERROR(String msg, Throwable t){Log.error(msg, t);}

    private final String key;
    private final String name;

    public AudioVideoGenre(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /**
     * The integer key becomes a string, so [3,"Jazz"] gives key 3 and name Jazz. An outer array
     * with fewer than two elements, or any parse error, returns null after the error is logged.
     */
    public static AudioVideoGenre parse(String json){
        AudioVideoGenre rv = null;
        try {
            JSONArray jArry = new JSONArray(json);
            if(jArry.length()>1){
                Object o = jArry.get(0);
                if(o instanceof JSONArray)
                    jArry = (JSONArray) o;

                String key = Integer.toString(jArry.getInt(0));
                String name = jArry.getString(1);
                rv = new AudioVideoGenre(key, name);
            }
        } catch (Throwable t){ ERROR("Exception while data:",t);}
        return rv;
    }

    @Override
    public String toString() {
        return "AudioVideoGenre{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AudioVideoGenre) {
            // The argument's name and key must be non-null, because equals is called on them.
            AudioVideoGenre item = (AudioVideoGenre) o;
            return item.getName().equals(this.getName()) && item.getKey().equals(this.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getKey().hashCode();
    }
}
