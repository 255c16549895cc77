/*
 * Part of the stand-in for the home-automation server (see HomeServer): the playlists of the
 * media library (`playlists` in the data file), in the legacy text commands. A playlist belongs
 * to a terminal and a user, or to everyone ("*" for both) once published. It counts and lists a
 * scope's playlists, gives a playlist and its tracks, creates, renames, publishes and deletes
 * playlists, and adds tracks (by id, or all that a filter of the library selects) or removes them
 * by position.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.HomeServer.Cmd;

class Playlists {
    private final MediaLibrary library;
    /** The playlists in creation order: id, desc, author, pterm, puser, tracks, creat, mod. */
    final List<JSONObject> playlists = new ArrayList<>();
    private int nextId = 1;

    Playlists(MediaLibrary library, JSONObject data) throws JSONException {
        this.library = library;
        JSONArray list = data.optJSONArray("playlists");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = new JSONObject(list.getJSONObject(i).toString());
            playlists.add(p);
            nextId = Math.max(nextId, p.getInt("id") + 1);
        }
    }

    /** The reply to a playlist command, or null when the request is none. */
    @SuppressWarnings("unchecked")
    synchronized List<Cmd> handle(Cmd req) throws JSONException {
        if (req.type() != 10 || req.subtype() > 8) return null;
        JSONObject p = find(req.num("id", -1));
        String now = String.valueOf(System.currentTimeMillis());
        switch (req.subtype()) {
            case 0:
                return List.of(new Cmd(10, 0).with("pterm", req.str("pterm")).with("puser", req.str("puser")).with("size", scope(req).size()));
            case 2: {
                List<Cmd> out = new ArrayList<>();
                for (JSONObject listed : HomeServer.page(scope(req), req)) out.add(summary(listed));
                return out.isEmpty() ? List.of(HomeServer.ack()) : out;
            }
            case 1:
                return List.of(p == null ? HomeServer.ack() : summary(p));
            case 3: {
                List<Cmd> out = new ArrayList<>();
                List<Object> tracks = p == null ? List.of() : (List<Object>) HomeServer.plain(p.getJSONArray("tracks"));
                // each track with its place in the playlist
                int pos = HomeServer.range(req, tracks.size())[0];
                for (Object id : HomeServer.page(tracks, req)) {
                    JSONObject item = library.item(String.valueOf(id));
                    if (item != null) out.add(AvTerminals.item(item).with("pos", String.valueOf(pos)));
                    pos++;
                }
                return out.isEmpty() ? List.of(HomeServer.ack()) : out;
            }
            case 4: {
                JSONObject created = new JSONObject().put("id", nextId++).put("desc", req.str("desc")).put("author", String.valueOf(req.str("author")))
                        .put("pterm", req.str("pterm")).put("puser", req.str("puser")).put("tracks", new JSONArray()).put("creat", now).put("mod", now);
                playlists.add(created);
                return List.of(new Cmd(10, 4).with("pterm", req.str("pterm")).with("puser", req.str("puser")).with("id", created.getInt("id"))
                        .with("tracks", 0).with("desc", req.str("desc")).with("author", created.getString("author")));
            }
            case 5:
                if (p != null) playlists.remove(p);
                return List.of(new Cmd(10, 5).with("id", req.num("id", -1)));
            case 6: {
                if (p == null) return List.of(HomeServer.ack());
                List<String> ids = req.containsKey("tracks") ? Arrays.asList(req.str("tracks").split(";")) : library.tracks(req.str("condkeys"));
                for (String id : ids) if (library.item(id) != null) p.getJSONArray("tracks").put(id);
                p.put("mod", now);
                return List.of(new Cmd(10, 6).with("pterm", p.getString("pterm")).with("puser", p.getString("puser")).with("id", p.getInt("id"))
                        .with("pos", req.num("pos", -1)).with("tracks", String.join(";", ids)));
            }
            case 7: {
                if (p == null) return List.of(HomeServer.ack());
                // the positions, counted from 1, removed from the last
                List<Integer> positions = new ArrayList<>();
                for (String pos : req.str("pos").split(";")) if (!pos.isEmpty()) positions.add(Integer.parseInt(pos) - 1);
                positions.sort(null);
                for (int i = positions.size() - 1; i >= 0; i--) p.getJSONArray("tracks").remove(positions.get(i));
                p.put("mod", now);
                return List.of(new Cmd(10, 7).with("pterm", p.getString("pterm")).with("puser", p.getString("puser")).with("id", p.getInt("id")).with("pos", req.str("pos")));
            }
            case 8:
                if (p == null) return List.of(HomeServer.ack());
                p.put("desc", req.str("desc")).put("pterm", req.str("pterm")).put("puser", req.str("puser")).put("mod", now);
                return List.of(new Cmd(10, 8).with("pterm", req.str("pterm")).with("puser", req.str("puser")).with("id", p.getInt("id")).with("desc", req.str("desc")));
            default:
                return List.of(HomeServer.ack());
        }
    }

    private JSONObject find(int id) throws JSONException {
        for (JSONObject p : playlists) if (p.getInt("id") == id) return p;
        return null;
    }

    /** The playlists of the terminal and user asked; "*" for both asks for the published ones. */
    private List<JSONObject> scope(Cmd req) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : playlists) {
            if (p.getString("pterm").equals(req.str("pterm")) && p.getString("puser").equals(req.str("puser"))) out.add(p);
        }
        return out;
    }

    private static Cmd summary(JSONObject p) throws JSONException {
        return new Cmd(10, 1).with("id", p.getInt("id")).with("tracks", p.getJSONArray("tracks").length()).with("aterm", p.getString("pterm"))
                .with("auser", p.getString("puser")).with("desc", p.getString("desc")).with("creat", p.getString("creat"))
                .with("mod", p.getString("mod")).with("author", p.getString("author"));
    }
}
