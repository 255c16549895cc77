/*
 * Part of the stand-in for the home-automation server (see HomeServer): the CCTV service and its
 * proxy for the cameras of the data file's cctv list. It tells each camera's video source and
 * the source's type, gives the address of its video on the stand-in's HTTP listener and moves it
 * by PTZ commands. The video is a multipart MJPEG stream of frames it makes, five a second, or a
 * single JPEG frame per request for a source of another type.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.server.HomeServer.Cmd;

class CctvProxy {
    private static final Pattern ID = Pattern.compile("\\.id == (\\d+)");

    private final HomeServer server;
    private final JSONArray cameras;

    CctvProxy(HomeServer server, JSONObject data) {
        this.server = server;
        this.cameras = data.optJSONArray("cctv");
    }

    /** The reply to a CCTV (23) or proxy (17) command, or null when the request is none. */
    List<Cmd> handle(Cmd req) throws JSONException {
        int type = req.type(), sub = req.subtype();
        if (type != 23 && type != 17) return null;
        if (type == 23 && (sub == 7 || sub == 3)) {
            Matcher m = ID.matcher(String.valueOf(req.str("query")));
            JSONObject camera = m.find() ? find(sub == 7 ? "id" : "video_source_id", Integer.parseInt(m.group(1))) : null;
            if (camera == null) return List.of(HomeServer.ack());
            return List.of(sub == 7
                    ? new Cmd(23, 7).with("cameras", Map.of("video_source", Map.of("video_source_id", camera.getInt("video_source_id"))))
                    : new Cmd(23, 3).with("video_sources", Map.of("source_type", camera.getString("source_type"))));
        }
        JSONObject camera = find("id", req.num(sub == 1 ? "camera_id" : "cam_id", -1));
        if (camera == null) return List.of(HomeServer.ack());
        if (sub == 1) {
            return List.of(new Cmd(17, 1).with("url", "http://" + server.host() + ":" + server.getHttpPort() + "/cctv/" + camera.getInt("id")));
        }
        if (sub == 2) server.move(String.valueOf(camera.getInt("id")), req.str("cmd_name"));
        return List.of(new Cmd(17, sub).with("cam_id", camera.getInt("id")));
    }

    private JSONObject find(String key, int value) throws JSONException {
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            if (cameras.getJSONObject(i).getInt(key) == value) return cameras.getJSONObject(i);
        }
        return null;
    }

    /** Serves /cctv/<id>: the camera's stream, or one frame, counted in the server's frames. */
    void video(HttpExchange exchange) throws IOException {
        JSONObject camera;
        try {
            camera = find("id", Integer.parseInt(exchange.getRequestURI().getPath().substring("/cctv/".length())));
        } catch (JSONException | NumberFormatException e) {
            camera = null;
        }
        if (camera == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String id = camera.optString("id");
        if (!"MJPEG".equals(camera.optString("source_type"))) {
            byte[] frame = frame(server.frames(id));
            exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, frame.length);
            exchange.getResponseBody().write(frame);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (server.running) {
                byte[] frame = frame(server.frames(id));
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException viewerGone) {
            // the viewer closed the stream
        }
    }

    /** A small JPEG whose shade changes with the frame's number. */
    private static byte[] frame(int n) throws IOException {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        int shade = 60 + (n * 16) % 160;
        for (int x = 0; x < 32; x++) for (int y = 0; y < 24; y++) image.setRGB(x, y, new Color(shade, shade, 90).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
