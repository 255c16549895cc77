/*
 * Part of the stand-in for the home-automation server (see HomeServer): the media library of the
 * data file (`media`), as the legacy text stack asks for it. It counts and pages the tracks,
 * albums, movies and the genre, artist and year lists that a filter selects. A filter lists
 * fields separated by ";" (audio: year, genre, artist, album, title; video: year, genre, -,
 * title): "*" or nothing takes any value, "%text%" a value that holds the text, anything else
 * that value.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.server.HomeServer.Cmd;

class MediaLibrary {
    private static final String[] AUDIO = {"year", "genre", "artist", "album", "title"};
    private static final String[] VIDEO = {"year", "genre", "", "title"};

    private final List<JSONObject> media = new ArrayList<>();

    MediaLibrary(JSONObject data) throws JSONException {
        JSONArray items = data.optJSONArray("media");
        for (int i = 0; items != null && i < items.length(); i++) media.add(items.getJSONObject(i));
    }

    /** The reply to a size or page request of the library, or null when the request is none. */
    List<Cmd> handle(Cmd req) throws JSONException {
        if (req.type() != 3 || req.subtype() > 2) return null;
        String type = req.str(req.subtype() == 0 ? "gs_type" : req.subtype() == 1 ? "ga_type" : "gv_type");
        if (type == null || !type.endsWith("seq")) return null;
        boolean video = type.startsWith("vo");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : media) {
            if (m.getString("media_type").equals(video ? "video" : "audio") && matches(m, req.str("condkeys"), video ? VIDEO : AUDIO)) items.add(m);
        }
        items.sort(Comparator.comparing(m -> m.optString(type.contains("album") ? "album" : "title")));
        // the albums, or the genres, artists or years, of the items selected
        String field = type.contains("album") ? "album" : type.contains("stringseq") ? req.str("seqtype").replaceAll(".*_seq_", "") : null;
        List<String> values = new ArrayList<>();
        if (field != null) {
            Set<String> distinct = new LinkedHashSet<>();
            for (JSONObject m : items) distinct.add(m.getString(field));
            values.addAll(distinct);
            values.sort(null);
        }
        int size = field == null ? items.size() : values.size();
        if (req.subtype() == 0) {
            Cmd reply = new Cmd(3, 0).with("gs_type", type).with("size", size);
            return List.of(req.containsKey("seqtype") ? reply.with("seqtype", req.str("seqtype")) : reply);
        }
        int[] range = HomeServer.range(req, size);
        List<Cmd> out = new ArrayList<>();
        if (type.contains("stringseq")) {
            return List.of(new Cmd(3, 5).with("gs_type", type).with("itemlist", String.join(";", HomeServer.page(values, req)))
                    .with("from", req.num("from", 1)).with("to", range[1]).with("seqtype", req.str("seqtype")));
        }
        for (int i = range[0]; i <= range[1]; i++) {
            if (field != null) {
                JSONObject track = null;
                for (JSONObject m : items) if (m.getString("album").equals(values.get(i - 1)) && track == null) track = m;
                out.add(new Cmd(3, 6).with("id", track.getString("album")).with("title", track.getString("album")).with("artist", track.getString("artist"))
                        .with("year", track.getString("year")).with("genre", track.getString("genre")).with("art", "").with("cover_url", "")
                        .with("pos", String.valueOf(i)).with("ga_type", type));
            } else {
                Cmd item = AvTerminals.item(items.get(i - 1));
                item.put("pos", String.valueOf(i));
                out.add(item);
            }
        }
        return out.isEmpty() ? List.of(HomeServer.ack()) : out;
    }

    /** The item with this id, or null. */
    JSONObject item(String id) throws JSONException {
        for (JSONObject m : media) if (m.getString("id").equals(id)) return m;
        return null;
    }

    /** The ids of the tracks that the filter selects. */
    List<String> tracks(String condkeys) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (JSONObject m : media) if (m.getString("media_type").equals("audio") && matches(m, condkeys, AUDIO)) ids.add(m.getString("id"));
        return ids;
    }

    private static boolean matches(JSONObject m, String condkeys, String[] fields) {
        String[] keys = condkeys == null ? new String[0] : condkeys.split(";", -1);
        for (int i = 0; i < keys.length && i < fields.length; i++) {
            String key = keys[i].replace("\\u003a", ":").replace("\\u003b", ";").replace("\\u002c", ",");
            if (key.isEmpty() || key.equals("*") || fields[i].isEmpty()) continue;
            String value = m.optString(fields[i]).toLowerCase();
            boolean like = key.length() > 1 && key.startsWith("%") && key.endsWith("%");
            if (like ? !value.contains(key.substring(1, key.length() - 1).toLowerCase()) : !value.equals(key.toLowerCase())) return false;
        }
        return true;
    }
}
