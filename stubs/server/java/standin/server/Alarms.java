/*
 * Part of the stand-in for the home-automation server (see HomeServer): the alarm systems of the
 * data file with their programs, the notification service's records by class and the alarm
 * manager's log by channel. It arms and disarms programs when the PIN is right, pushing the
 * system to the connections that watch it; gives history and unread counts; keeps
 * acknowledgements and alarm-manager actions; and raises new notifications and alarm-manager
 * events, as the field's sensors would, pushing them to the connections that watch their class
 * or channel.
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.HomeServer.Cmd;

class Alarms {
    /** The alarm system's error codes: wrong PIN, unknown program. */
    static final int WRONG_PIN = 19001, UNKNOWN_PROGRAM = 19003;

    private final HomeServer server;
    /** The alarm systems by id, each with its name, pin and programs. */
    final Map<String, JSONObject> systems = new LinkedHashMap<>();
    /** The notification records, oldest first: id, class, device, description, t, ack. */
    final List<JSONObject> notifications = new ArrayList<>();
    /** The alarm manager's alarms, oldest first: id, ingress_channel, egress_channel, state, timestamp, description. */
    final List<JSONObject> log = new ArrayList<>();
    /** The classes and the channels each connection watches. */
    private final Map<Connection, Set<String>> classWatchers = new ConcurrentHashMap<>();
    private final Map<Connection, Set<String>> channelWatchers = new ConcurrentHashMap<>();

    Alarms(HomeServer server, JSONObject data) throws JSONException {
        this.server = server;
        JSONArray list = data.optJSONArray("alarm_systems");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject s = new JSONObject(list.getJSONObject(i).toString());
            systems.put(s.getString("id"), s);
        }
        list = data.optJSONArray("notifications");
        for (int i = 0; list != null && i < list.length(); i++) notifications.add(new JSONObject(list.getJSONObject(i).toString()));
        list = data.optJSONArray("alarm_log");
        for (int i = 0; list != null && i < list.length(); i++) log.add(new JSONObject(list.getJSONObject(i).toString()));
    }

    /** The reply to an alarm request, or null when the request is none. */
    synchronized List<Cmd> handle(Cmd req, Connection from) throws JSONException {
        int type = req.type(), sub = req.subtype();
        if (type == 19 && (sub == 1 || sub == 3 || sub == 5)) return program(req);
        if (type == 20) return notificationd(req, from);
        if (type == 78) return alarmManager(req, from);
        return null;
    }

    /** The alarm system with this id as its 19:2, or null when there is none. */
    synchronized Cmd system(String id) throws JSONException {
        JSONObject s = systems.get(id);
        if (s == null) return null;
        List<Object> programs = new ArrayList<>();
        JSONArray list = s.getJSONArray("programs");
        for (int i = 0; i < list.length(); i++) programs.add(HomeServer.plain(list.getJSONObject(i)));
        return new Cmd(19, 2).with("id", id).with("name", s.getString("name")).with("online", s.getBoolean("online")).with("programs", programs);
    }

    /**
     * 19:1 gives the system; 19:3 turns a program on or off and 19:5 sets its arming status (0 off,
     * 1 armed, 2 partial, 3 immediate), both with the system's PIN where the program requires one.
     */
    private List<Cmd> program(Cmd req) throws JSONException {
        String id = req.str("id");
        JSONObject s = systems.get(id);
        if (req.subtype() == 1) return s == null ? List.of(HomeServer.ack()) : List.of(system(id));
        JSONObject program = null;
        for (int i = 0; s != null && i < s.getJSONArray("programs").length(); i++) {
            if (s.getJSONArray("programs").getJSONObject(i).getInt("id") == req.num("program_id", -1)) program = s.getJSONArray("programs").getJSONObject(i);
        }
        boolean profile = req.subtype() == 3;
        int error = program == null ? UNKNOWN_PROGRAM
                : program.optBoolean("pin_required", true) && !s.getString("pin").equals(req.str("password")) ? WRONG_PIN : 0;
        if (error != 0) {
            return List.of(profile ? new Cmd(19, 4).with("changed", false).with("found", program != null).with("success", false)
                    : new Cmd(100, -1).with("errcode", error));
        }
        int status = profile ? (Boolean.parseBoolean(req.str("active")) ? 1 : 0) : req.num("status", 0);
        program.put("active", status != 0);
        program.put("partial", status == 2);
        server.pushToWatchers(id, system(id));
        return List.of(profile ? new Cmd(19, 3).with("success", true) : new Cmd(19, 6).with("status", status));
    }

    /** 20:3/20:4 watch a class, 20:10 gives its history and count, 20:7 acknowledges records. */
    private List<Cmd> notificationd(Cmd req, Connection from) throws JSONException {
        switch (req.subtype()) {
            case 3:
            case 4: {
                Set<String> classes = classWatchers.computeIfAbsent(from, c -> ConcurrentHashMap.newKeySet());
                if (req.subtype() == 3) classes.add(req.str("class"));
                else classes.remove(req.str("class"));
                return List.of(new Cmd(20, req.subtype()).with("class", req.str("class")));
            }
            case 7: {
                List<String> ids = Arrays.asList(req.str("ids").split(";"));
                for (JSONObject n : notifications) {
                    if (ids.contains(n.getString("id"))) {
                        n.put("ack", true);
                        pushRecord(n, from);
                    }
                }
                return List.of(new Cmd(20, 7).with("ids", ids));
            }
            case 10: {
                // the newest records of the class before "to", at most "limit"; with "ack" only
                // those acknowledged (1) or not (0); count is how many match
                double to = req.containsKey("to") ? Double.parseDouble(req.str("to")) : Double.MAX_VALUE;
                List<Object> records = new ArrayList<>();
                int count = 0;
                for (int i = notifications.size() - 1; i >= 0; i--) {
                    JSONObject n = notifications.get(i);
                    if (!n.getString("class").equals(req.str("class")) || n.getDouble("t") >= to) continue;
                    if (req.containsKey("ack") && n.getBoolean("ack") != (req.num("ack", 0) == 1)) continue;
                    count++;
                    if (records.size() < req.num("limit", 20)) records.add(HomeServer.plain(n));
                }
                return List.of(new Cmd(20, 10).with("count", count).with("records", records));
            }
            default:
                return List.of(HomeServer.ack());
        }
    }

    /**
     * 78:10/78:11 watch channels, 78:12 gives their newest alarms before "to", 78:15 counts the
     * alarms in the given states, and 78:6 sets an alarm's state from the action.
     */
    private List<Cmd> alarmManager(Cmd req, Connection from) throws JSONException {
        List<String> channels = req.containsKey("channels") ? Arrays.asList(req.str("channels").split(";")) : List.of("0");
        switch (req.subtype()) {
            case 10:
            case 11: {
                Set<String> watched = channelWatchers.computeIfAbsent(from, c -> ConcurrentHashMap.newKeySet());
                if (req.subtype() == 10) watched.addAll(channels);
                else watched.removeAll(channels);
                return List.of(HomeServer.ack());
            }
            case 12: {
                long to = req.containsKey("to") && !req.str("to").isEmpty() ? Long.parseLong(req.str("to")) : Long.MAX_VALUE;
                List<Cmd> out = new ArrayList<>();
                for (int i = log.size() - 1; i >= 0 && out.size() < req.num("limit", 20); i--) {
                    JSONObject a = log.get(i);
                    if (inChannels(a, channels) && a.getLong("timestamp") < to) out.add(alarm(new Cmd(78, 12), a));
                }
                return out.isEmpty() ? List.of(HomeServer.ack()) : out;
            }
            case 15: {
                List<String> states = Arrays.asList(req.str("current_state").split(";"));
                long total = log.stream().filter(a -> inChannels(a, channels) && states.contains(String.valueOf(a.optInt("state")))).count();
                return List.of(new Cmd(78, 15).with("total", total));
            }
            case 6:
                for (JSONObject a : log) {
                    if (a.getString("id").equals(req.str("id"))) {
                        a.put("state", req.num("action", 0));
                        pushAlarm(a, from);
                    }
                }
                return List.of(HomeServer.ack());
            default:
                return List.of(HomeServer.ack());
        }
    }

    /** Channel 0 stands for every channel. */
    private static boolean inChannels(JSONObject alarm, List<String> channels) {
        return channels.contains("0") || channels.contains(alarm.optString("ingress_channel"));
    }

    private static Cmd alarm(Cmd c, JSONObject a) throws JSONException {
        for (String k : List.of("ingress_channel", "egress_channel", "id", "state", "timestamp", "description")) c.put(k, String.valueOf(a.get(k)));
        return c;
    }

    /** A sensor's new notification of the class, pushed to the connections that watch the class. */
    synchronized JSONObject raise(String cls, String device, String description) throws JSONException {
        JSONObject n = new JSONObject().put("id", UUID.randomUUID().toString()).put("class", cls).put("device", device)
                .put("description", description).put("t", System.currentTimeMillis() / 1000.0).put("ack", false);
        notifications.add(n);
        pushRecord(n, null);
        return n;
    }

    /** A new alarm on the channel, in the new state, pushed to the connections that watch the channel. */
    synchronized JSONObject raiseAlarm(String channel, String description) throws JSONException {
        JSONObject a = new JSONObject().put("id", UUID.randomUUID().toString()).put("ingress_channel", channel).put("egress_channel", channel)
                .put("state", 0).put("timestamp", System.currentTimeMillis() / 1000).put("description", description);
        log.add(a);
        pushAlarm(a, null);
        return a;
    }

    private void pushRecord(JSONObject n, Connection except) throws JSONException {
        Cmd push = new Cmd(20, 5).with("value", n.optString("value", "1")).with("type", "alarm");
        for (String k : List.of("id", "class", "device", "description", "t", "ack")) push.put(k, n.get(k));
        for (Map.Entry<Connection, Set<String>> w : classWatchers.entrySet()) {
            if (w.getKey() != except && w.getValue().contains(n.getString("class"))) w.getKey().push(List.of(push));
        }
    }

    private void pushAlarm(JSONObject a, Connection except) throws JSONException {
        Cmd push = alarm(new Cmd(78, 22), a);
        for (Map.Entry<Connection, Set<String>> w : channelWatchers.entrySet()) {
            if (w.getKey() != except && (w.getValue().contains("0") || w.getValue().contains(a.getString("ingress_channel")))) w.getKey().push(List.of(push));
        }
    }
}
