/*
 * Part of the stand-in for the home-automation server (see HomeServer): the scenes of the data
 * file and their calendar rules. It lists an area's scenes with the global ones, activates a scene
 * by setting each of its devices to the state it keeps (which pushes them to their watchers),
 * defines a scene from the device commands that follow the definition in the same frame, gives a
 * scene's device list, deletes scenes, and keeps the event manager's scenario-calendar rules.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.HomeServer.Cmd;

class Scenes {
    private static final Pattern AREA = Pattern.compile("area *== *'(\\d+)'");

    private final HomeServer server;
    /** The scenes, each with its sid, area, name, pos and the device commands it sets. */
    final List<JSONObject> scenes = new ArrayList<>();
    /** The calendar rules by name, each with its metakeys and metavalues. */
    final Map<String, Cmd> rules = new LinkedHashMap<>();

    Scenes(HomeServer server, JSONObject data) throws JSONException {
        this.server = server;
        JSONArray list = data.optJSONArray("scenes");
        for (int i = 0; list != null && i < list.length(); i++) scenes.add(new JSONObject(list.getJSONObject(i).toString()));
    }

    /** The reply to a scene or event-manager command, or null when the request is none. */
    synchronized List<Cmd> handle(Cmd req, List<Cmd> devices) throws JSONException {
        int type = req.type(), sub = req.subtype();
        if (type == 11) return rule(req);
        if (type != 5) return null;
        JSONObject scene = find(req.num("sid", -1));
        switch (sub) {
            case 0: {
                List<Cmd> out = new ArrayList<>();
                for (JSONObject s : scenes) {
                    if (s.getInt("area") == 0 || s.getInt("area") == req.num("area", -1)) out.add(summary(new Cmd(5, 0), s));
                }
                return out.isEmpty() ? List.of(new Cmd(5, 0)) : out;
            }
            case 1: {
                if (scene == null) return List.of(HomeServer.ack());
                JSONArray set = scene.getJSONArray("devices");
                for (int i = 0; i < set.length(); i++) {
                    Cmd c = new Cmd(2, set.getJSONObject(i).getInt("subcmd_type"));
                    for (java.util.Iterator<String> k = set.getJSONObject(i).keys(); k.hasNext(); ) {
                        String key = k.next();
                        if (!key.equals("subcmd_type")) c.put(key, set.getJSONObject(i).get(key).toString());
                    }
                    if (server.device(c.str("dev_id")) != null) server.apply(c);
                }
                return List.of(new Cmd(5, 1).with("sid", scene.getInt("sid")));
            }
            case 2:
                if (scene != null) scenes.remove(scene);
                return List.of(new Cmd(5, 2).with("sid", req.num("sid", -1)));
            case 4: {
                // sid -1 creates a scene; another sid modifies that one
                if (scene == null) {
                    int sid = 0;
                    for (JSONObject s : scenes) sid = Math.max(sid, s.getInt("sid"));
                    scene = new JSONObject().put("sid", sid + 1);
                    scenes.add(scene);
                }
                JSONArray set = new JSONArray();
                for (Cmd d : devices) {
                    JSONObject device = new JSONObject();
                    for (Map.Entry<String, Object> e : d.entrySet()) {
                        if (!e.getKey().equals("cmd_type") && !e.getKey().equals("cid")) device.put(e.getKey(), e.getValue());
                    }
                    set.put(device);
                }
                scene.put("area", req.num("area", 0)).put("name", req.str("name")).put("pos", req.num("pos", 0)).put("devices", set);
                return List.of(summary(new Cmd(5, 4), scene));
            }
            case 5: {
                if (scene == null) return List.of(HomeServer.ack());
                List<String> ids = new ArrayList<>();
                JSONArray set = scene.getJSONArray("devices");
                for (int i = 0; i < set.length(); i++) ids.add(set.getJSONObject(i).getString("dev_id"));
                return List.of(summary(new Cmd(5, 5), scene).with("tidlist", "").with("yaslist", String.join(";", ids)));
            }
            default:
                return List.of(HomeServer.ack());
        }
    }

    /** The event manager: 0 lists the area's calendar rules, 4 defines one, 5 destroys one. */
    private List<Cmd> rule(Cmd req) {
        int sub = req.subtype();
        if (sub == 4) {
            rules.put(req.str("name"), new Cmd(11, 1).with("name", req.str("name"))
                    .with("metakeys", req.str("metakeys")).with("metavalues", req.str("metavalues")));
            return List.of(new Cmd(11, 4).with("name", req.str("name")));
        }
        if (sub == 5) {
            rules.remove(req.str("name"));
            return List.of(new Cmd(11, 5).with("name", req.str("name")));
        }
        Matcher m = AREA.matcher(String.valueOf(req.str("predicate")));
        String area = m.find() ? m.group(1) : null;
        List<Cmd> out = new ArrayList<>();
        for (Cmd rule : rules.values()) {
            List<String> keys = Arrays.asList(rule.str("metakeys").split(";"));
            String[] values = rule.str("metavalues").split(";");
            int at = keys.indexOf("area");
            if (area == null || at >= 0 && at < values.length && values[at].equals(area)) out.add(rule);
        }
        return out.isEmpty() ? List.of(HomeServer.ack()) : out;
    }

    private JSONObject find(int sid) throws JSONException {
        for (JSONObject s : scenes) if (s.getInt("sid") == sid) return s;
        return null;
    }

    private static Cmd summary(Cmd c, JSONObject scene) throws JSONException {
        return c.with("area", scene.getInt("area")).with("sid", scene.getInt("sid")).with("name", scene.getString("name"))
                .with("pos", scene.getInt("pos"));
    }
}
