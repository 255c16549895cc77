/*
 * Part of the stand-in for the home-automation server (see HomeServer): the dashboard server, on
 * port 80 of the server's address as the app expects (a privileged port). It lists the data
 * file's dashboards and their panels, gives each panel's render link on the stand-in's HTTP
 * listener with a token it makes at start, and renders a panel for a time range as a small image
 * when the request carries that token.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

class Dashboards {
    private static final String API = "/dashboard_server/api/v1/";

    private final HomeServer server;
    private final JSONArray dashboards;
    private final String token = UUID.randomUUID().toString();
    private final HttpServer http;
    /** Each panel rendered, as "dashboard/panel from to" in ms. */
    final List<String> renders = new CopyOnWriteArrayList<>();

    Dashboards(HomeServer server, InetAddress host, JSONObject data) throws IOException {
        this.server = server;
        this.dashboards = data.optJSONArray("dashboards");
        http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        http.createContext(API, exchange -> {
            byte[] body;
            try {
                body = api(exchange.getRequestURI().getPath().substring(API.length())).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | RuntimeException e) {
                body = null;
            }
            reply(exchange, body, "application/json");
        });
        http.start();
    }

    void stop() {
        http.stop(0);
    }

    private JSONObject api(String path) throws JSONException {
        String[] parts = path.split("/");
        if (parts[0].equals("dashboards") && parts.length == 1) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < dashboards.length(); i++) list.put(new JSONObject().put("id", dashboards.getJSONObject(i).getString("id")));
            return new JSONObject().put("dashboards", list).put("token", token);
        }
        JSONObject dashboard = dashboard(parts[1]);
        if (parts[0].equals("dashboards")) return new JSONObject().put("panels", dashboard.getJSONObject("panels"));
        if (!parts[0].equals("panels") || !dashboard.getJSONObject("panels").has(parts[2]) || !parts[3].equals("render")) {
            throw new JSONException("no such panel");
        }
        return new JSONObject().put("link", link(parts[1], parts[2])).put("token", token);
    }

    private JSONObject dashboard(String id) throws JSONException {
        for (int i = 0; i < dashboards.length(); i++) if (dashboards.getJSONObject(i).getString("id").equals(id)) return dashboards.getJSONObject(i);
        throw new JSONException("no such dashboard");
    }

    private String link(String dashboard, String panel) {
        return "http://" + server.host() + ":" + server.getHttpPort() + "/render/" + dashboard + "/" + panel + ".png?theme=light";
    }

    /** Serves /render/<dashboard>/<panel>.png?...&to=&from= on the stand-in's HTTP listener. */
    void render(HttpExchange exchange) throws IOException {
        byte[] body = null;
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            String panel = exchange.getRequestURI().getPath().substring("/render/".length()).replace(".png", "");
            String to = query.replaceAll(".*\\bto=(-?\\d+).*", "$1"), from = query.replaceAll(".*\\bfrom=(-?\\d+).*", "$1");
            renders.add(panel + " " + from + " " + to);
            BufferedImage image = new BufferedImage(48, 24, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 24; y++) image.setRGB(x, y, (y > 24 - x / 2 ? Color.ORANGE : Color.DARK_GRAY).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
        }
        reply(exchange, body, "image/png");
    }

    private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
