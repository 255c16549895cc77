/*
 * Stand-in for the home-automation server, which is not rebuilt here: a plain server that lets
 * the app's code run. It answers the app's requests in the protocol's text (@@@...###) and star
 * (msgpack) frames with results computed from what it was sent and from a JSON description of
 * one installation, keeps device state in memory and pushes changes to the connections that
 * watch them. It also serves the images the panels link over HTTP, and stands for the devices
 * that scripts reach by http: and tcp: commands: it keeps what they were sent.
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeServer {

    /** A command: its keys in order, with String, Number, Boolean or List values. */
    public static class Cmd extends LinkedHashMap<String, Object> {
        public Cmd(int type, int subtype) {
            put("cmd_type", type);
            put("subcmd_type", subtype);
        }

        public Cmd with(String key, Object value) {
            put(key, value);
            return this;
        }

        public String str(String key) {
            Object v = get(key);
            return v == null ? null : v instanceof List ? String.join(";", strings((List<?>) v)) : v.toString();
        }

        int num(String key, int def) {
            try {
                return (int) Double.parseDouble(str(key));
            } catch (RuntimeException e) {
                return def;
            }
        }

        public int type() { return num("cmd_type", -1); }
        public int subtype() { return num("subcmd_type", -1); }
    }

    static List<String> strings(List<?> values) {
        List<String> out = new ArrayList<>();
        for (Object v : values) out.add(String.valueOf(v));
        return out;
    }

    private final InetAddress host = InetAddress.getLoopbackAddress();
    private final JSONObject data;
    private final ServerSocket textSocket;
    private final ServerSocket starSocket;
    /** The AV terminals' own text port, apart from the server's as a terminal's address is. */
    private final ServerSocket avSocket;
    private final HttpServer http;
    private final ServerSocket tcpSocket;
    /**
     * Every request received, the HTTP requests that were no image, the images served, and the
     * tcp: messages.
     */
    public final List<Cmd> received = new CopyOnWriteArrayList<>();
    public final List<String> httpRequests = new CopyOnWriteArrayList<>();
    public final List<String> imagesServed = new CopyOnWriteArrayList<>();
    /** The camera sessions opened, and each camera's position as "pan,tilt,zoom" steps. */
    public final Set<String> cameraSessions = ConcurrentHashMap.newKeySet();
    public final Map<String, String> cameraPositions = new ConcurrentHashMap<>();
    /** The video frames each proxied camera has sent. */
    public final Map<String, Integer> framesServed = new ConcurrentHashMap<>();
    public final List<String> tcpMessages = new CopyOnWriteArrayList<>();
    /** The steward calls waiting for a steward, as "terminal:group". */
    public final Set<String> stewardCalls = ConcurrentHashMap.newKeySet();
    /** Device state by dev_id, as the command that describes it. */
    private final Map<String, Cmd> devices = new ConcurrentHashMap<>();
    /** Each device's values as [epoch seconds, value], oldest first, for the history requests. */
    private final Map<String, List<double[]>> values = new ConcurrentHashMap<>();
    /** The dev_ids each connection watches. */
    private final Map<Connection, Set<String>> watchers = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AvTerminals av;
    private final DoorLocks doorLocks;
    private final CctvProxy cctv;
    private final Dashboards dashboards;
    private final Scenes scenes;
    private final Alarms alarms;
    private final Variables variables;
    private final MediaLibrary library;
    private final Playlists playlists;
    private final PlexLibrary plex;
    /** Whether the media library answers as the `plex` stack, on the star port. */
    private volatile boolean plexLibrary;
    volatile boolean running = true;

    /** Starts on the given text port (0 for any free one) with the installation in the data file. */
    public HomeServer(String dataResource, int textPort) throws IOException, JSONException {
        try (InputStream in = HomeServer.class.getResourceAsStream(dataResource)) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        textSocket = new ServerSocket(textPort, 50, host);
        starSocket = new ServerSocket(0, 50, host);
        avSocket = new ServerSocket(0, 50, host);
        cctv = new CctvProxy(this, data);
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        // a video stream holds its exchange while it lasts
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.createContext("/cctv/", cctv::video);
        dashboards = new Dashboards(this, host, data);
        http.createContext("/render/", dashboards::render);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith(".web")) {
                byte[] reply = camera(path, "POST".equals(exchange.getRequestMethod()) ? request : exchange.getRequestURI().getRawQuery());
                exchange.sendResponseHeaders(reply == null ? 403 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
                if (reply != null && reply.length > 0) exchange.getResponseBody().write(reply);
                exchange.close();
                return;
            }
            byte[] body = "POST".equals(exchange.getRequestMethod()) && "/".equals(path) ? console(request) : image(path);
            if (body == null) {
                httpRequests.add(exchange.getRequestURI().toString());
                body = new byte[0];
            } else {
                imagesServed.add(exchange.getRequestURI().getPath());
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        tcpSocket = new ServerSocket(0, 50, host);
        Thread tcp = new Thread(() -> {
            while (running) {
                try (Socket s = tcpSocket.accept()) {
                    s.setSoTimeout(3000);
                    java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    try {
                        for (int n; (n = s.getInputStream().read(chunk)) > 0; ) message.write(chunk, 0, n);
                    } catch (IOException end) {
                        // the client may keep the socket open: what arrived is the message
                    }
                    tcpMessages.add(message.toString(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    if (tcpSocket.isClosed()) return;
                }
            }
        }, "stand-in tcp");
        tcp.setDaemon(true);
        tcp.start();
        JSONArray devs = data.getJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            JSONObject d = devs.getJSONObject(i);
            Cmd c = new Cmd(d.optInt("cmd_type", 2), d.getInt("subcmd_type"));
            for (String k : keys(d)) if (!k.equals("cmd_type") && !k.equals("subcmd_type")) c.put(k, d.get(k).toString());
            devices.put(c.str("dev_id"), c);
            record(c);
        }
        av = new AvTerminals(this, data);
        scenes = new Scenes(this, data);
        alarms = new Alarms(this, data);
        variables = new Variables(data);
        library = new MediaLibrary(data);
        playlists = new Playlists(library, data);
        plex = new PlexLibrary(data);
        doorLocks = new DoorLocks(host, data);
        accept(textSocket, false);
        accept(starSocket, true);
        accept(avSocket, false);
    }

    public int getTextPort() { return textSocket.getLocalPort(); }
    /** The state the server holds for a device. */
    public Cmd device(String devId) { return devices.get(devId); }
    public int getHttpPort() { return http.getAddress().getPort(); }
    /** The state the server holds for an AV terminal. */
    public JSONObject avTerminal(int avtid) { return av.terminal(avtid); }
    /** The scenes the server keeps, and its scenario-calendar rules by name. */
    public List<JSONObject> scenes() { return scenes.scenes; }
    public Map<String, Cmd> calendarRules() { return scenes.rules; }
    /** The alarm system with this id, its programs with their state, as the server sends it. */
    public Cmd alarmSystem(String id) throws JSONException { return alarms.system(id); }
    /** The notification records and the alarm manager's alarms, oldest first. */
    public List<JSONObject> notifications() { return alarms.notifications; }
    public List<JSONObject> alarmLog() { return alarms.log; }
    /** A sensor raises a notification of the class: the watchers of the class get it. */
    public JSONObject raise(String cls, String device, String description) throws JSONException { return alarms.raise(cls, device, description); }
    /** An alarm reaches the alarm manager on the channel: the watchers of the channel get it. */
    public JSONObject raiseAlarm(String channel, String description) throws JSONException { return alarms.raiseAlarm(channel, description); }
    /** A variable's value as the server holds it: a map, a list, a boolean or text. */
    public Object variable(String ns, String id) { return variables.get(ns, id); }
    /** Whether a connection watches the variable query. */
    public boolean watched(String query) { return variables.watched(query); }
    /** The media library answers as the `plex` stack from now on: its naming gives the star port. */
    public void setPlexLibrary(boolean on) { plexLibrary = on; }
    /** The media library's playlists, each with its scope and its tracks' ids. */
    public List<JSONObject> playlists() { return playlists.playlists; }
    /** Each dashboard panel rendered, as "dashboard/panel from to" in ms. */
    public List<String> dashboardRenders() { return dashboards.renders; }
    /** The oids of the doors the door-lock service unlocked, in order. */
    public List<Long> doorUnlocks() { return doorLocks.unlocks; }
    String host() { return host.getHostAddress(); }
    int getAvPort() { return avSocket.getLocalPort(); }

    /** The 1-based positions of the page a request asks of a list of this size: "from" up to "to". */
    static int[] range(Cmd req, int size) {
        return new int[] {Math.max(1, req.num("from", 1)), Math.min(size, req.num("to", size))};
    }

    /** The items of the page a request asks of the list. */
    static <T> List<T> page(List<T> items, Cmd req) {
        int[] r = range(req, items.size());
        return r[0] <= r[1] ? new ArrayList<>(items.subList(r[0] - 1, r[1])) : new ArrayList<>();
    }

    /** A JSON value as a frame carries it: objects as maps, arrays as lists. */
    static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String key : keys((JSONObject) v)) m.put(key, plain(((JSONObject) v).get(key)));
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).get(i)));
            return l;
        }
        return v;
    }

    /** The reply that only acknowledges a request. */
    static Cmd ack() { return new Cmd(100, -1).with("errcode", 0); }

    public void stop() {
        running = false;
        http.stop(0);
        doorLocks.stop();
        dashboards.stop();
        try {
            textSocket.close();
            starSocket.close();
            avSocket.close();
            tcpSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) c.close();
    }

    private void accept(ServerSocket server, boolean star) {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    Connection c = star ? new StarConnection(this, s) : new TextConnection(this, s);
                    connections.add(c);
                    new Thread(() -> {
                        c.serve();
                        connections.remove(c);
                        watchers.remove(c);
                        av.forget(c);
                    }, "stand-in connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in accept");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The BMS console: its rule_inst_list command lists the chrono rules of the data file, each
     * with its active state and the fancoils bound to it.
     */
    private byte[] console(String request) {
        try {
            JSONArray result = new JSONArray();
            if (request.contains("rule_inst_list")) {
                JSONArray rules = data.optJSONArray("chrono");
                for (int i = 0; rules != null && i < rules.length(); i++) {
                    JSONObject rule = rules.getJSONObject(i);
                    JSONObject bindings = new JSONObject();
                    JSONArray fancoils = rule.getJSONArray("fancoils");
                    for (int j = 0; j < fancoils.length(); j++) bindings.put("fancoil_" + j, "domo:" + fancoils.getString(j));
                    result.put(new JSONObject().put("parameters", new JSONObject().put("active", rule.getBoolean("active")))
                            .put("bindings", bindings));
                }
            }
            JSONObject reply = new JSONObject().put("commands", new JSONArray().put(new JSONObject().put("result", result)));
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The camera server: login.web opens a session for a user of the data file's cameras, pull.web
     * gives a camera's frame and ptz.web moves it, each in a session; null refuses the request.
     * Parameters are separated by ";" at the login and by "&" elsewhere.
     */
    private byte[] camera(String path, String query) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : (query == null ? "" : query).split("[;&]")) {
            String[] pair = kv.split("=", 2);
            if (pair.length == 2) p.put(pair[0], pair[1]);
        }
        JSONObject cameras = data.optJSONObject("cameras");
        if (cameras == null) return null;
        if (path.equals("/login.web")) {
            if (!p.getOrDefault("p", "").equals(cameras.optJSONObject("users").optString(p.getOrDefault("u", ""), null))) return null;
            String session = "s" + (cameraSessions.size() + 1);
            cameraSessions.add(session);
            return session.getBytes(StandardCharsets.UTF_8);
        }
        String camera = p.get("camera");
        boolean known = false;
        for (int i = 0; i < cameras.optJSONArray("ids").length(); i++) known |= cameras.optJSONArray("ids").optString(i).equals(camera);
        if (!known || !cameraSessions.contains(p.get("s"))) return null;
        if (path.equals("/pull.web")) {
            imagesServed.add(path);
            return image("/" + cameras.optString("frame"));
        }
        if (!path.equals("/ptz.web")) return null;
        move(camera, p.getOrDefault("dir", "n"));
        return new byte[0];
    }

    /** Up, down, left, right, their diagonals, in and out move a camera one step; n stops it. */
    void move(String camera, String dir) {
        int[] at = Arrays.stream(cameraPositions.getOrDefault(camera, "0,0,0").split(",")).mapToInt(Integer::parseInt).toArray();
        at[0] += (dir.contains("r") ? 1 : 0) - (dir.contains("l") ? 1 : 0);
        at[1] += (dir.contains("u") ? 1 : 0) - (dir.contains("d") ? 1 : 0);
        at[2] += (dir.equals("i") ? 1 : 0) - (dir.equals("o") ? 1 : 0);
        cameraPositions.put(camera, at[0] + "," + at[1] + "," + at[2]);
    }

    /** Counts one more video frame of a proxied camera, and gives its number. */
    int frames(String camera) {
        return framesServed.merge(camera, 1, Integer::sum);
    }

    private byte[] image(String path) throws IOException {
        try (InputStream in = HomeServer.class.getResourceAsStream("/images" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ------------------------------------------------------------------ requests

    /** The reply to one frame of requests from a connection: all its commands. */
    List<Cmd> handle(List<Cmd> requests, Connection from) {
        List<Cmd> reply = new ArrayList<>();
        for (int i = 0; i < requests.size(); i++) {
            Cmd req = requests.get(i);
            received.add(req);
            try {
                if (req.type() == 5 && req.subtype() == 4) {
                    // a scene's definition carries its device commands after it in the frame
                    List<Cmd> devices = new ArrayList<>();
                    while (i + 1 < requests.size() && requests.get(i + 1).type() == 2) devices.add(requests.get(++i));
                    reply.addAll(scenes.handle(req, devices));
                } else {
                    reply.addAll(handle(req, from));
                }
            } catch (JSONException | RuntimeException e) {
                reply.add(new Cmd(100, -1).with("errcode", 500));
            }
        }
        return reply;
    }

    private List<Cmd> handle(Cmd req, Connection from) throws JSONException {
        int type = req.type(), sub = req.subtype();
        JSONObject terminal = data.getJSONObject("terminal");
        List<Cmd> avReply = av.handle(req, from);
        if (avReply != null) return avReply;
        List<Cmd> cctvReply = cctv.handle(req);
        if (cctvReply != null) return cctvReply;
        List<Cmd> sceneReply = scenes.handle(req, List.of());
        if (sceneReply != null) return sceneReply;
        List<Cmd> alarmReply = alarms.handle(req, from);
        if (alarmReply != null) return alarmReply;
        List<Cmd> variableReply = variables.handle(req, from);
        if (variableReply != null) return variableReply;
        List<Cmd> libraryReply = library.handle(req);
        if (libraryReply != null) return libraryReply;
        List<Cmd> playlistReply = playlists.handle(req);
        if (playlistReply != null) return playlistReply;
        List<Cmd> plexReply = plex.handle(req);
        if (plexReply != null) return plexReply;
        switch (type + ":" + sub) {
            case "14:0":
                return List.of(new Cmd(14, 0).with("addr", naming(req.num("c", -1), req.str("id"))));
            case "1:0": {
                String serial = req.str("value");
                if (!contains(terminal.getJSONArray("serials"), serial)) {
                    Cmd error = new Cmd(0, 0);
                    error.clear();
                    return List.of(error.with("error_txt", "unregistered").with("errcode", 1006));
                }
                return List.of(new Cmd(1, 0).with("area", terminal.getInt("area")).with("tid", terminal.getInt("tid"))
                        .with("atype", "serial").with("value", serial));
            }
            case "1:1":
                return List.of(new Cmd(1, 1).with("tid", req.num("tid", 0)).with("gs", terminal.optInt("gs", -1)));
            case "1:4": {
                int area = req.num("area", -1);
                List<String> ids = new ArrayList<>();
                JSONArray panels = data.getJSONArray("panels");
                for (int i = 0; i < panels.length(); i++) {
                    if (panels.getJSONObject(i).getInt("area") == area) ids.add(String.valueOf(panels.getJSONObject(i).getInt("panelid")));
                }
                return List.of(new Cmd(1, 4).with("area", area).with("panelidlist", String.join(";", ids)));
            }
            case "1:5":
                return records(data.getJSONArray("decks"), 1, 5, null, null);
            case "1:6":
                return req.containsKey("deckid")
                        ? records(data.getJSONArray("areas"), 1, 6, "deckid", req.str("deckid"))
                        : records(data.getJSONArray("areas"), 1, 6, "area", req.str("area"));
            case "1:7": {
                // a user of the installation with the right password is echoed; anything else is
                // refused with an ACK
                JSONObject users = data.optJSONObject("users");
                String pass = users == null ? null : users.optString(String.valueOf(req.str("login")), null);
                return List.of(pass != null && pass.equals(req.str("pass"))
                        ? new Cmd(1, 7).with("login", req.str("login")).with("pass", req.str("pass")) : ack());
            }
            case "1:9":
                return List.of(new Cmd(1, 9).with("area", terminal.getInt("area")).with("tid", terminal.getInt("tid"))
                        .with("port", getTextPort()).with("lifter", 0).with("type", "tablet").with("ip", host.getHostAddress())
                        .with("desc", terminal.optString("desc")).with("sett", "{}"));
            case "1:10":
                return List.of(new Cmd(1, 10).with("time", String.valueOf(System.currentTimeMillis() / 1000.0)));
            case "8:0":
                return panels(req.str("panelidlist"));
            case "2:0":
            case "19:0":
                return snapshot(req.str("idlist"));
            case "2:20":
            case "2:21":
            case "19:20":
            case "19:21": {
                Set<String> ids = watchers.computeIfAbsent(from, c -> ConcurrentHashMap.newKeySet());
                List<String> list = Arrays.asList(req.str("idlist").split(";"));
                if (sub == 20) ids.addAll(list);
                else ids.removeAll(list);
                // the domotic service answers with the terminal, the star services with the ids
                return List.of(type == 2 ? new Cmd(2, sub).with("tid", req.num("tid", 0)).with("idlist", req.str("idlist"))
                        : new Cmd(type, sub).with("idlist", list));
            }
            case "2:10":
            case "2:11":
                return List.of(steward(req));
            case "3:17":
                // the media library's locales; the UI's (25:1) where the data gives none apart
                return List.of(new Cmd(type, sub).with("locales", data.optString("media_locales", data.optString("locales", "en"))));
            case "25:1":
                return List.of(new Cmd(type, sub).with("locales", data.optString("locales", "en")));
            case "25:0":
            {
                // the translations of the locale asked, the key itself where there is none
                JSONObject texts = data.getJSONObject("translations").optJSONObject(String.valueOf(req.str("locale")));
                return List.of(new Cmd(25, 0).with("locale", req.str("locale"))
                        .with("text", texts == null ? req.str("key") : texts.optString(req.str("key"), req.str("key"))));
            }
            default:
                if (sub == 22) return List.of(history(req, from instanceof StarConnection));
                if (devices.containsKey(req.str("dev_id"))) return List.of(set(req, from));
                return List.of(ack());
        }
    }

    /**
     * A steward call reaches the steward group gd of the gs when one is on duty, and waits there
     * until cancelled; the answer to it is the response, with an error when no steward is on duty.
     */
    private Cmd steward(Cmd req) throws JSONException {
        String call = req.str("tid") + ":" + req.str("gd");
        if (req.subtype() == 11) {
            stewardCalls.remove(call);
            return ack();
        }
        JSONArray stewards = data.optJSONArray("stewards");
        for (int i = 0; stewards != null && i < stewards.length(); i++) {
            JSONObject s = stewards.getJSONObject(i);
            if (String.valueOf(s.getInt("gs")).equals(req.str("gs")) && String.valueOf(s.getInt("gd")).equals(req.str("gd")) && s.getBoolean("on_duty")) {
                stewardCalls.add(call);
                return new Cmd(2, 12).with("tid", req.str("tid")).with("gd", req.str("gd")).with("errmsg", "");
            }
        }
        return new Cmd(2, 12).with("tid", req.str("tid")).with("gd", req.str("gd")).with("errmsg", "No steward is on duty");
    }

    /**
     * The address of the service of naming code c: the AV terminal codes get the terminals' port,
     * star services get the star port. Those are the codes above 10 but 11 and 78 (on a port other
     * than 6900/6901 the client talks star to them whatever the address says), and the rw+
     * services.
     */
    private String naming(int c, String id) {
        if (c == 21) return host.getHostAddress() + ":" + getHttpPort();   // the BMS console is HTTP
        if (c == 0 || c == 4 || c == 6 || c == 7) return host.getHostAddress() + ":" + getAvPort();
        boolean star = "rw+".equals(id) || (c > 10 && c != 11 && c != 14 && c != 78) || (c == 3 && plexLibrary);
        return host.getHostAddress() + ":" + (star ? starSocket.getLocalPort() + ":*" : String.valueOf(getTextPort()));
    }

    /** The records of a data list, all or those whose key has the value, as commands. */
    private List<Cmd> records(JSONArray list, int type, int sub, String key, String value) throws JSONException {
        List<Cmd> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            if (key != null && !String.valueOf(r.opt(key)).equals(value)) continue;
            out.add(command(type, sub, r));
        }
        return out;
    }

    private Cmd command(int type, int sub, JSONObject record) throws JSONException {
        Cmd c = new Cmd(type, sub);
        for (String k : keys(record)) {
            Object v = record.get(k);
            // settings travel as Java-escaped JSON text
            c.put(k, v instanceof JSONObject ? v.toString().replace("\\", "\\\\") : String.valueOf(v));
        }
        return c;
    }

    /** Each panel asked for, each followed by its widgets, each followed by its instruments. */
    private List<Cmd> panels(String idlist) throws JSONException {
        List<String> asked = Arrays.asList(idlist == null ? new String[0] : idlist.split(";"));
        List<Cmd> out = new ArrayList<>();
        Set<String> sentWidgets = new LinkedHashSet<>();
        JSONArray panels = data.getJSONArray("panels");
        JSONObject widgets = data.getJSONObject("widgets");
        for (int i = 0; i < panels.length(); i++) {
            JSONObject p = panels.getJSONObject(i);
            if (!asked.contains(String.valueOf(p.getInt("panelid")))) continue;
            JSONObject panel = new JSONObject(listeners(p.toString()));
            panel.remove("area");
            // the panel shown instead in the other orientation; none is the panel itself
            panel.put("rotated_view", p.optInt("rotated_view", p.getInt("panelid")));
            out.add(command(8, 1, panel));
            for (String wid : p.optString("wlist").split(";")) {
                if (wid.isEmpty() || !sentWidgets.add(wid)) continue;
                JSONObject w = new JSONObject(listeners(widgets.getJSONObject(wid).toString()));
                JSONArray instruments = (JSONArray) w.remove("instruments");
                w.put("widgetid", wid);
                if (!w.has("settings")) w.put("settings", new JSONObject());
                w.put("icon", link(w.optString("icon")));
                out.add(command(8, 2, w));
                for (int j = 0; instruments != null && j < instruments.length(); j++) {
                    // "aisobj:<uuid>" names an instrument of another kind than a domotic object
                    String[] instrument = instruments.getString(j).split(":", 2);
                    out.add(new Cmd(8, 3).with("instrumentid", j + 1).with("inst_type", instrument.length == 2 ? instrument[0] : "asobj")
                            .with("value", instrument[instrument.length - 1]));
                }
            }
        }
        return out;
    }

    /**
     * {http} and {tcp} in the data file stand for this server's own HTTP and tcp: listeners, and
     * {http-port} for the HTTP port alone.
     */
    private String listeners(String json) {
        String h = host.getHostAddress();
        return json.replace("{http-port}", String.valueOf(getHttpPort())).replace("{http}", h + ":" + getHttpPort()).replace("{tcp}", h + "@" + tcpSocket.getLocalPort());
    }

    /** An image name of the data file becomes a link to this server's HTTP port. */
    private String link(String image) {
        return image.isEmpty() ? "" : "http://" + host.getHostAddress() + ":" + getHttpPort() + "/" + image;
    }

    private List<Cmd> snapshot(String idlist) throws JSONException {
        List<Cmd> out = new ArrayList<>();
        for (String id : idlist == null ? new String[0] : idlist.split(";")) {
            Cmd d = devices.get(id);
            if (d == null) d = alarms.system(id);
            if (d != null) out.add(d);
        }
        return out;
    }

    /**
     * Applies a device command: the keys it carries replace the device's, the reply is the whole
     * device, and the other connections that watch it get the same command as a push.
     */
    private Cmd set(Cmd req, Connection from) {
        Cmd device = devices.get(req.str("dev_id"));
        synchronized (device) {
            for (Map.Entry<String, Object> e : req.entrySet()) {
                String k = e.getKey();
                if (k.equals("cmd_type") || k.equals("subcmd_type") || k.equals("cid") || k.equals("dev_id")) continue;
                if (k.equals("value") && "STOP".equals(e.getValue())) continue;
                if (k.equals("memidlist") && device.subtype() == 8) {
                    recall(device, String.valueOf(e.getValue()));
                    continue;
                }
                if (k.equals("workingMask") && device.subtype() == 14) {
                    mask(device, req.str("workingMask"), req.str("workingFlags"));
                    continue;
                }
                if (k.equals("workingFlags") && device.subtype() == 14) continue;
                device.put(k, String.valueOf(e.getValue()));
            }
            record(device);
        }
        for (Map.Entry<Connection, Set<String>> w : watchers.entrySet()) {
            if (w.getKey() != from && w.getValue().contains(req.str("dev_id"))) w.getKey().push(List.of(device));
        }
        return device;
    }

    /** Pushes the command to the connections that watch the id. */
    void pushToWatchers(String id, Cmd command) {
        for (Map.Entry<Connection, Set<String>> w : watchers.entrySet()) {
            if (w.getValue().contains(id)) w.getKey().push(List.of(command));
        }
    }

    /** Sets a device as a command of the server itself does, pushing it to every watcher. */
    Cmd apply(Cmd command) {
        return set(command, null);
    }

    /** Keeps the device's value, when it is a number, with the time. */
    private void record(Cmd device) {
        try {
            double v = Double.parseDouble(device.str("value"));
            values.computeIfAbsent(device.str("dev_id"), k -> new CopyOnWriteArrayList<>())
                    .add(new double[] {System.currentTimeMillis() / 1000.0, v});
        } catch (RuntimeException notANumber) {
            // not a device with a numeric value
        }
    }

    /**
     * The history of a sensor: its value at each sampling step of [start, start + duration], as
     * the device held it then (its first value before that), at most 1000 samples. Star clients
     * get the data as a list of numbers, text clients as one comma-separated string.
     */
    private Cmd history(Cmd req, boolean star) {
        String id = req.containsKey("id") ? req.str("id") : req.str("dev_id");
        long start = (long) Double.parseDouble(req.str("start"));
        long duration = (long) Double.parseDouble(req.str("duration"));
        long sampling = Math.max(1, (long) Double.parseDouble(req.str("sampling")));
        List<double[]> log = values.getOrDefault(id, List.of());
        List<Double> data = new ArrayList<>();
        for (long t = start; t <= start + duration && data.size() < 1000 && !log.isEmpty(); t += sampling) {
            double v = log.get(0)[1];
            for (double[] entry : log) if (entry[0] <= t) v = entry[1];
            data.add(v);
        }
        Cmd reply = new Cmd(req.type(), 22).with("id", id).with("start", start).with("duration", duration).with("sampling", sampling);
        return reply.with("data", star ? data : String.join(",", strings(data)));
    }

    /**
     * An extended fancoil sets the flags that the mask names to those given, and keeps the others;
     * the unit then runs with them.
     */
    private static void mask(Cmd fancoil, String mask, String flags) {
        Set<String> working = new LinkedHashSet<>(Arrays.asList(fancoil.str("workingFlags").split(";")));
        List<String> set = Arrays.asList(flags == null ? new String[0] : flags.split(";"));
        for (String flag : mask.split(";")) {
            if (set.contains(flag)) working.add(flag);
            else working.remove(flag);
        }
        working.remove("");
        fancoil.put("workingFlags", String.join(";", working));
        fancoil.put("actualFlags", String.join(";", working));
    }

    /**
     * An RGBW dimmer goes to one of its memories: its valuelist entry "r,g,b" sets the colour, or,
     * with a blue of -1, "w1,w2,-1" sets the white.
     */
    private static void recall(Cmd dimmer, String memId) {
        int i = Arrays.asList(dimmer.str("memidlist").split(";")).indexOf(memId);
        if (i < 0) return;
        String[] rgb = dimmer.str("valuelist").split(";")[i].split(",");
        if (rgb[2].equals("-1")) {
            dimmer.put("valueW", rgb[0]);
        } else {
            dimmer.put("valueR", rgb[0]);
            dimmer.put("valueG", rgb[1]);
            dimmer.put("valueB", rgb[2]);
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) if (list.getString(i).equals(value)) return true;
        return false;
    }

    /** Runs the stand-in on 127.0.0.1 until stopped: java standin.server.HomeServer [port]. */
    public static void main(String[] args) throws Exception {
        HomeServer server = new HomeServer("/installation.json", args.length > 0 ? Integer.parseInt(args[0]) : 6900);
        System.out.println("stand-in server on 127.0.0.1:" + server.getTextPort());
        Thread.currentThread().join();
    }
}
