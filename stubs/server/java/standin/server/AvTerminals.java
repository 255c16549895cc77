/*
 * Part of the stand-in for the home-automation server (see HomeServer): the AV terminals of the
 * installation, played by the stand-in itself. Each keeps its power, screen, shuffle and repeat,
 * its zones' volume, mute and source, and a queue of media items of which one plays, is paused
 * or is stopped, and the user logged in on it. It answers the terminal commands from that state, and when a command changes a
 * terminal it pushes the terminal's info to the connections that asked for it; while an item
 * plays, it pushes what plays every second, as its time runs.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.HomeServer.Cmd;

class AvTerminals {
    private static final List<String> REPEAT = List.of("off", "track", "list");

    private final HomeServer server;
    /** Each terminal's state by avtid, as its record in the data file. */
    private final Map<Integer, JSONObject> terminals = new LinkedHashMap<>();
    /** The media items the queues name, by id. */
    private final Map<String, JSONObject> media = new LinkedHashMap<>();
    /** The terminals' users and their passwords. */
    private final JSONObject users;
    /** The terminals each connection asked the info of. */
    private final Map<Connection, Set<Integer>> watchers = new ConcurrentHashMap<>();

    AvTerminals(HomeServer server, JSONObject data) throws JSONException {
        this.server = server;
        users = data.optJSONObject("av_users") == null ? new JSONObject() : data.getJSONObject("av_users");
        JSONArray list = data.optJSONArray("av_terminals");
        for (int i = 0; list != null && i < list.length(); i++) {
            terminals.put(list.getJSONObject(i).getInt("avtid"), new JSONObject(list.getJSONObject(i).toString()));
        }
        JSONArray items = data.optJSONArray("media");
        for (int i = 0; items != null && i < items.length(); i++) media.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
        // and every episode of the shows, as a video of its show
        JSONArray shows = data.optJSONArray("shows");
        for (int i = 0; shows != null && i < shows.length(); i++) {
            JSONObject show = shows.getJSONObject(i);
            for (int j = 0; j < show.getJSONArray("seasons").length(); j++) {
                JSONArray episodes = show.getJSONArray("seasons").getJSONObject(j).getJSONArray("episodes");
                for (int k = 0; k < episodes.length(); k++) {
                    JSONObject e = episodes.getJSONObject(k);
                    media.put(String.valueOf(e.getInt("id")), new JSONObject().put("id", String.valueOf(e.getInt("id"))).put("media_type", "episode")
                            .put("title", e.getString("title")).put("genre", show.getString("genre")).put("plot", e.getString("plot"))
                            .put("runtime", String.valueOf(e.getLong("runtime") / 60000)).put("year", String.valueOf(show.getInt("year")))
                            .put("pos", String.valueOf(k + 1)).put("gs_type", "vo_as_movie").put("artist", "").put("cast", "").put("director", "")
                            .put("url", "").put("art", "").put("cover_url", ""));
                }
            }
        }
        Thread clock = new Thread(() -> {
            try {
                for (; server.running; Thread.sleep(1000)) tick();
            } catch (InterruptedException | JSONException stop) {
                // the server stops
            }
        }, "stand-in AV clock");
        clock.setDaemon(true);
        clock.start();
    }

    private void tick() throws JSONException {
        for (JSONObject t : terminals.values()) {
            synchronized (t) {
                if (!t.getString("status").equals("playing")) continue;
                t.put("currtime", t.getInt("currtime") + 1);
                push(t.getInt("avtid"), List.of(nowPlaying(t)));
            }
        }
    }

    JSONObject terminal(int avtid) {
        return terminals.get(avtid);
    }

    void forget(Connection c) {
        watchers.remove(c);
    }

    /** The reply to a terminal or media-item command, or null when the request is none. */
    List<Cmd> handle(Cmd req, Connection from) throws JSONException {
        int type = req.type(), sub = req.subtype();
        if (type == 1 && sub == 2) return List.of(clients(req.num("area", -1)));
        if (type == 3 && (sub == 1 || sub == 2) && req.str(sub == 1 ? "ga_type" : "gv_type").matches("(ao_as_track|vo_as_movie)")) {
            JSONObject item = media.get(req.str("id"));
            return item == null ? List.of(HomeServer.ack()) : List.of(item(item));
        }
        if (!(type == 0 && req.containsKey("cmd_name") || type == 1 && sub == 3 || type == 4 || type == 7)) return null;
        if (type == 4 && sub == 8) {
            // the locales go to the terminals this connection talks to, as a terminal's own address
            for (Integer avtid : watchers.getOrDefault(from, Set.of())) {
                terminals.get(avtid).put("ui-locale", req.str("ui-locale")).put("media-locale", req.str("media-locale"));
            }
            return List.of(HomeServer.ack());
        }
        JSONObject t = terminals.get(req.num("avtid", -1));
        if (t == null) return List.of(HomeServer.ack());
        int avtid = t.getInt("avtid");
        List<Cmd> reply = new ArrayList<>();
        synchronized (t) {
            JSONObject zone = zone(t, req.str("zoneid"));
            switch (type + ":" + sub) {
                case "1:3":
                    return List.of(new Cmd(1, 3).with("avtid", avtid).with("ipaddress", server.host()).with("port", server.getAvPort()));
                case "4:0":
                    watchers.computeIfAbsent(from, c -> ConcurrentHashMap.newKeySet()).add(avtid);
                    return info(t);
                case "4:4": {
                    // a user of the terminals with the right password is logged in on it
                    boolean known = String.valueOf(req.str("pass")).equals(users.optString(String.valueOf(req.str("userid")), null));
                    if (known) t.put("loggeduser", req.str("userid"));
                    reply.add(new Cmd(4, 4).with("userid", req.str("userid")).with("return", known ? "ok" : "denied"));
                    if (!known) return reply;
                    break;
                }
                case "4:5":
                    t.put("loggeduser", "");
                    reply.add(new Cmd(4, 5).with("userid", req.str("userid")).with("return", "ok"));
                    break;
                case "4:2":
                case "4:6": {
                    // the items given, or a playlist's, become the queue; the one marked "*" (else
                    // the first) plays, from its start point
                    JSONArray queue = new JSONArray();
                    int playing = 0;
                    String idlist = String.valueOf(req.containsKey("idlist") ? req.str("idlist") : req.str("id"));
                    for (String id : (idlist.startsWith("plistid://") ? fromPlaylist(idlist) : idlist).split("[;,]")) {
                        if (id.endsWith("*")) playing = queue.length();
                        if (media.containsKey(id.replace("*", ""))) queue.put(id.replace("*", ""));
                    }
                    if (queue.length() == 0) return List.of(HomeServer.ack());
                    int start = req.containsKey("startinfo") ? (int) Double.parseDouble(req.str("startinfo")) : 0;
                    t.put("queue", queue).put("playing", Math.min(playing, queue.length() - 1)).put("status", "playing").put("currtime", start).put("power", "on");
                    reply.add(sub == 2 ? new Cmd(4, 2).with("id", queue.getString(0)) : HomeServer.ack());
                    break;
                }
                case "4:7": {
                    // where the item stopped last; none for an item never stopped
                    Cmd point = new Cmd(4, 7).with("avtid", avtid).with("id", req.str("id")).with("media_type", req.str("media_type"));
                    JSONObject resume = t.optJSONObject("resume");
                    return List.of(resume != null && resume.has(req.str("id")) ? point.with("startinfo", resume.getInt(req.str("id"))) : point);
                }
                case "4:3":
                    if (!t.has("resume")) t.put("resume", new JSONObject());
                    t.getJSONObject("resume").put(t.getJSONArray("queue").getString(t.getInt("playing")), t.getInt("currtime"));
                    t.put("status", "stopped");
                    reply.add(new Cmd(4, 3).with("avtid", avtid).with("media_type", req.str("media_type")).with("prio", req.str("prio")));
                    break;
                case "7:1": {
                    boolean db = "True".equalsIgnoreCase(req.str("absolute"));
                    if (req.containsKey("vol") && !db) zone.put("vol", Math.max(0, Math.min(100, req.num("vol", 0))));
                    // the level in dB runs from -80 dB at 0 % to 0 dB at 100 %
                    double vol = db ? zone.getInt("vol") * 0.8 - 80 : zone.getInt("vol");
                    return List.of(new Cmd(7, 1).with("avtid", avtid).with("zoneid", zone.getString("zoneid"))
                            .with("vol", vol).with("absolute", String.valueOf(db)));
                }
                case "7:2":
                    if (req.containsKey("mute")) zone.put("mute", req.str("mute"));
                    return List.of(new Cmd(7, 2).with("avtid", avtid).with("zoneid", zone.getString("zoneid")).with("mute", zone.getString("mute")));
                case "7:3":
                    return List.of(new Cmd(7, 3).with("avtid", avtid).with("zoneid", zone.getString("zoneid")).with("input", zone.getInt("input")));
                default:
                    if (type != 0 || !command(t, zone, req.str("cmd_name"))) return List.of(HomeServer.ack());
                    reply.add(HomeServer.ack());
            }
            push(avtid, info(t));
        }
        return reply;
    }

    /** Pushes the commands to the connections that asked for the terminal's info. */
    private void push(int avtid, List<Cmd> commands) {
        for (Map.Entry<Connection, Set<Integer>> w : watchers.entrySet()) {
            if (w.getValue().contains(avtid)) w.getKey().push(commands);
        }
    }

    /** Carries out a terminal's command by name on its main zone; false when nothing changed. */
    private boolean command(JSONObject t, JSONObject zone, String name) throws JSONException {
        JSONArray queue = t.getJSONArray("queue");
        String status = t.getString("status");
        if (name.equals("iurca_volup") || name.equals("iurca_voldown")) {
            zone.put("vol", Math.max(0, Math.min(100, zone.getInt("vol") + (name.endsWith("up") ? 1 : -1))));
        } else if (name.equals("iurca_mute")) {
            zone.put("mute", zone.getString("mute").equals("on") ? "off" : "on");
        } else if (name.startsWith("iurca_source_")) {
            zone.put("input", Integer.parseInt(name.substring("iurca_source_".length())));
        } else if (name.equals("iurca_power_on") || name.equals("iurca_power_off")) {
            t.put("power", name.endsWith("on") ? "on" : "off");
            t.put("screen", t.getString("power"));
            if (name.endsWith("off")) t.put("status", "stopped");
        } else if (name.equals("screen_switch")) {
            t.put("screen", t.getString("screen").equals("on") ? "off" : "on");
        } else if (name.equals("iurca_shuffle")) {
            t.put("audioshuffle", t.getString("audioshuffle").equals("on") ? "off" : "on");
        } else if (name.equals("iurca_repeat")) {
            t.put("audiorepeat", REPEAT.get((REPEAT.indexOf(t.getString("audiorepeat")) + 1) % REPEAT.size()));
        } else if (name.endsWith("_pause") && !status.equals("stopped")) {
            t.put("status", status.equals("playing") ? "paused" : "playing");
        } else if ((name.endsWith("_next") || name.endsWith("_prev")) && !status.equals("stopped")) {
            int step = name.endsWith("_next") ? 1 : queue.length() - 1;
            t.put("playing", (t.getInt("playing") + step) % queue.length());
            t.put("currtime", 0);
        } else if ((name.endsWith("_fwd") || name.endsWith("_rew")) && !status.equals("stopped")) {
            t.put("currtime", Math.max(0, t.getInt("currtime") + (name.endsWith("_fwd") ? 10 : -10)));
        } else {
            return false;
        }
        return true;
    }

    /** The zone the request names, or the terminal's first. */
    private static JSONObject zone(JSONObject t, String zoneId) throws JSONException {
        JSONObject zones = t.getJSONObject("zones");
        String id = zoneId != null && zones.has(zoneId) ? zoneId : zones.keys().next();
        return zones.getJSONObject(id).put("zoneid", id);
    }

    private Cmd clients(int area) throws JSONException {
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (JSONObject t : terminals.values()) {
            if (t.getInt("area") != area) continue;
            ids.add(String.valueOf(t.getInt("avtid")));
            names.add(t.getString("name"));
        }
        return new Cmd(1, 2).with("area", area).with("tidlist", String.join(";", ids)).with("tiddesclist", String.join(";", names));
    }

    /** The terminal's info; while an item plays or is paused, followed by what plays. */
    private List<Cmd> info(JSONObject t) throws JSONException {
        boolean playing = !t.getString("status").equals("stopped");
        Cmd info = new Cmd(4, 0).with("avtid", t.getInt("avtid"));
        for (String k : List.of("power", "screen", "audioshuffle", "audiorepeat", "videorepeat", "loggeduser", "ui-locale", "media-locale")) {
            info.with(k, t.getString(k));
        }
        info.with("input", zone(t, null).getInt("input")).with("getplaying", playing ? "True" : "False")
                .with("ringbell", "off").with("popup", "").with("screensaver", "off").with("currentmenu", "").with("mountedmedia", "")
                .with("ipaddress", server.host()).with("id", playing ? t.getJSONArray("queue").getString(t.getInt("playing")) : "");
        return playing ? List.of(info, nowPlaying(t)) : List.of(info);
    }

    private Cmd nowPlaying(JSONObject t) throws JSONException {
        JSONObject item = media.get(t.getJSONArray("queue").getString(t.getInt("playing")));
        return new Cmd(4, 1).with("avtid", t.getInt("avtid")).with("media_type", item.getString("media_type"))
                .with("id", item.getString("id")).with("status", t.getString("status")).with("currtime", t.getInt("currtime"))
                .with("background", "False").with("prio", 3).with("item_url", "").with("resumept", 0).with("plid", "").with("queue", "");
    }

    /**
     * A media item as the library sends it: 3:3 for audio, 3:4 for video. An audio item's title
     * is its album's, as the app reads it; the song's own is its track_name.
     */
    static Cmd item(JSONObject item) throws JSONException {
        Cmd c = new Cmd(3, item.getString("media_type").equals("audio") ? 3 : 4);
        for (java.util.Iterator<String> it = item.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("media_type")) c.put(k, item.get(k).toString());
        }
        if (c.subtype() == 3) c.put("title", item.getString("album"));
        return c;
    }

    /** "plistid://<playlist>;<position from 1>" as the playlist's track ids, with that track marked "*". */
    private String fromPlaylist(String idlist) throws JSONException {
        String[] parts = idlist.substring("plistid://".length()).split("[;,]");
        List<String> ids = new ArrayList<>();
        for (JSONObject p : server.playlists()) {
            if (!String.valueOf(p.getInt("id")).equals(parts[0])) continue;
            JSONArray tracks = p.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) ids.add(tracks.getString(i) + (parts.length > 1 && parts[1].equals(String.valueOf(i + 1)) ? "*" : ""));
        }
        return String.join(";", ids);
    }
}
