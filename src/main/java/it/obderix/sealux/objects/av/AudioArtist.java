package it.obderix.sealux.objects.av;

import it.obderix.sealux.ArcaApp;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Artist value with a string id and a name, built by parse from a JSON array [id, name] or from
 * its first element when that is a nested array. Equality needs both fields to match, while
 * hashing uses the id alone.
 */
public class AudioArtist extends AVObject {

    private static final Logger Log = LoggerFactory.getLogger(AudioArtist.class.getSimpleName());
    private static void ERROR(String msg){Log.error(msg);}
    private static void DEBUG(String msg){ if(ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg); }
    private static void ERROR(String msg, Throwable t){Log.error(msg, t);}

    private String id;
    private String name;

    public AudioArtist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The integer id becomes a string, so [7,"Band"] gives id 7 and name Band. An outer array with
     * fewer than two elements, or any parse failure, returns null; failures are logged.
     */
    public static AudioArtist parse(String json){
        AudioArtist rv = null;
        try {
            JSONArray jArry = new JSONArray(json);
            if(jArry.length()>1){
                Object o = jArry.get(0);
                if(o instanceof JSONArray)
                    jArry = (JSONArray) o;

                int id = jArry.getInt(0);
                String name = jArry.getString(1);
                rv = new AudioArtist(Integer.toString(id), name);
            }
        } catch (Throwable t){ ERROR("Exception while parsing data:",t);}
        return rv;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AudioArtist{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * The argument's name and id must be non-null. The id-only hash agrees with this check,
     * because equal artists share an id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AudioArtist) {
            AudioArtist item = (AudioArtist) o;
            return item.getName().equals(this.getName()) && item.getId().equals(this.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }
}
