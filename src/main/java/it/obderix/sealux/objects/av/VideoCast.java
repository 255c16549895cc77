/*
 * Cast entry of a video holding four strings: id, name, rule and as. It is built directly or
 * through parse from a JSON array string. parse returns null instead of throwing, and logs any
 * failure. Equality rests on id alone.
 */
package it.obderix.sealux.objects.av;

import it.obderix.sealux.ArcaApp;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoCast extends AVObject {
    /**
     * Tagged with the simple class name. It is shared by the static helpers below.
     */
    private static Logger Log = LoggerFactory.getLogger(VideoCast.class.getSimpleName());
    private static void ERROR(String msg){
        Log.error(msg);
    }

    /**
     * Logs only when ArcaApp.ENABLE_LOGS_LAYOUT is true. Errors are always logged.
     */
    private static void DEBUG(String msg){
        if(ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);
    }

    private static void ERROR(String msg, Throwable t){
        Log.error(msg, t);
    }

    private final String id;
    private final String name;
    private final String rule;
    private final String as;

    public VideoCast(final String id, final String name, final String rule, final String as){
        this.id = id;
        this.name = name;
        this.rule = rule;
        this.as = as;
    }

    public String getAs() {
        return as;
    }

    public String getId() {
        return id;
    }

    public String getRule() {
        return rule;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads an id (JSON int), name, rule and optional as. For example, [5,"Name","Role"] gives id
     * "5" and a null as. When the first element is itself an array, that inner array is read
     * instead, so [[5,"N","R","X"],0] gives as "X".
     */
    public static VideoCast parse(String serialized){
        try {
            JSONArray jsonArray = new JSONArray(serialized);
            // Arrays with 0 or 1 elements skip parsing and return null. The check applies to the
            // outer array, so a shorter inner array reaches the getters and throws.
            if (jsonArray.length()>1) {
                Object entry = jsonArray.get(0);
                if (entry instanceof JSONArray) jsonArray = (JSONArray)entry;
                // getInt fails on a non-numeric first element, and the catch below then returns
                // null.
                String id = Integer.toString(jsonArray.getInt(0));
                String name = jsonArray.getString(1);
                String rule = jsonArray.getString(2);
                String as = null;
                // The optional fourth value is read only when exactly four elements are present.
                // Extra elements leave as null.
                if (jsonArray.length()==4) as = jsonArray.getString(3);
                return new VideoCast(id, name, rule, as);
            }
        } catch (Throwable t) {
            ERROR("Exception while parsing data:", t);
        }
        return null;
    }

    @Override
    public String toString() {
        return "VideoCast{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", as='" + as + '\'' +
                ", rule='" + rule + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof VideoCast) {
            String otherId = ((VideoCast) object).getId();
            // Two entries with null ids count as equal.
            return this.getId() != null ? this.getId().equals(otherId) : otherId == null;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

}
