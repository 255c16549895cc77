/*
 * Part of the stand-in for the home-automation server (see HomeServer): the variables of the data
 * file (the ring bell's channel assignments and channels, and the light a push button follows). It
 * indexes them by query, sets them and pushes each change to the connections whose watch query
 * matches it. A query joins with "and" the clauses ns == '...', id == '...' and
 * id in ['...', ...], or names one variable as ns::id; a query of any other form matches nothing.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.HomeServer.Cmd;

class Variables {
    private static final Pattern CLAUSE = Pattern.compile("(ns|id) *(==|in) *(?:'([^']*)'|\\[([^\\]]*)\\])");

    /** The variables by "ns id": each a map {ns, id, value}. */
    final Map<String, Map<String, Object>> variables = new LinkedHashMap<>();
    /** The queries each connection watches. */
    private final Map<Connection, Set<String>> watches = new ConcurrentHashMap<>();

    Variables(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("variables");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            put(v.getString("ns"), v.getString("id"), HomeServer.plain(v.get("value")));
        }
    }

    /** The reply to a variable request, or null when the request is none. */
    synchronized List<Cmd> handle(Cmd req, Connection from) throws JSONException {
        if (req.type() != 1 || req.subtype() < 22 || req.subtype() > 26) return null;
        String query = req.str("query");
        switch (req.subtype()) {
            case 22: {
                List<Map<String, Object>> matched = new ArrayList<>();
                for (Map<String, Object> v : variables.values()) if (matches(query, v)) matched.add(v);
                return List.of(new Cmd(1, 22).with("count", matched.size()).with("matched", matched));
            }
            case 24: {
                String ns = req.str("ns"), id = req.str("id");
                Object value = text(req.str("value"));
                put(ns, id, value);
                // every watcher hears of it, the one that set it too, as the reply tells nothing
                push(ns, id, value);
                // a channel turned on again is idle
                if (id.startsWith("active.") && Boolean.TRUE.equals(value)) {
                    String state = "state." + id.substring("active.".length());
                    Map<String, Object> idle = new LinkedHashMap<>();
                    idle.put("state", 0);
                    put(ns, state, idle);
                    push(ns, state, idle);
                }
                return List.of(HomeServer.ack());
            }
            case 25:
                watches.computeIfAbsent(from, c -> ConcurrentHashMap.newKeySet()).add(query);
                return List.of(HomeServer.ack());
            case 26:
                watches.computeIfAbsent(from, c -> ConcurrentHashMap.newKeySet()).remove(query);
                return List.of(HomeServer.ack());
            default:
                return List.of(HomeServer.ack());
        }
    }

    /** Whether a connection watches the query. */
    synchronized boolean watched(String query) {
        return watches.values().stream().anyMatch(w -> w.contains(query));
    }

    /** The variable's value as the server holds it. */
    synchronized Object get(String ns, String id) {
        Map<String, Object> v = variables.get(ns + " " + id);
        return v == null ? null : v.get("value");
    }

    private void put(String ns, String id, Object value) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("ns", ns);
        v.put("id", id);
        v.put("value", value);
        variables.put(ns + " " + id, v);
    }

    /** Pushes the change to the connections whose watch matches it. */
    private void push(String ns, String id, Object value) {
        Map<String, Object> v = variables.get(ns + " " + id);
        Cmd push = new Cmd(1, 23).with("ns", ns).with("id", id).with("op", "updated").with("value", value);
        for (Map.Entry<Connection, Set<String>> w : watches.entrySet()) {
            for (String query : w.getValue()) {
                if (matches(query, v)) {
                    w.getKey().push(List.of(push));
                    break;
                }
            }
        }
    }

    private static boolean matches(String query, Map<String, Object> variable) {
        if (query == null) return false;
        if (query.contains("::")) return query.equals(variable.get("ns") + "::" + variable.get("id"));
        for (String clause : query.split(" and ")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) return false;
            String actual = String.valueOf(variable.get(m.group(1)));
            boolean ok = m.group(2).equals("==") ? actual.equals(m.group(3))
                    : Arrays.asList(m.group(4).replace("'", "").split(" *, *")).contains(actual);
            if (!ok) return false;
        }
        return true;
    }

    /** A value that a request carries as text: an object, a boolean or the text itself. */
    private static Object text(String s) throws JSONException {
        if (s != null && s.trim().startsWith("{")) return HomeServer.plain(new JSONObject(s));
        if ("true".equals(s) || "false".equals(s)) return Boolean.parseBoolean(s);
        return s;
    }
}
