/*
 * Part of the stand-in for the home-automation server (see HomeServer): the door-lock service on
 * port 9998 of the server's address. It hands out the public half of an RSA key it makes at start
 * as its certificate, and unlocks a door of the data file's door_locks when the request carries
 * that door's PIN, encrypted with the key, and the door's minimum interval since its last unlock
 * has passed.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

class DoorLocks {
    static final int PORT = 9998;
    private static final String API = "/nxw/api/pas/access/v1/";

    private final JSONArray locks;
    private final KeyPair key;
    private final HttpServer http;
    /** The oids of the doors unlocked, in order. */
    final List<Long> unlocks = new CopyOnWriteArrayList<>();
    private final Map<Long, Long> lastUnlock = new ConcurrentHashMap<>();

    DoorLocks(InetAddress host, JSONObject data) throws IOException {
        locks = data.optJSONArray("door_locks");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http = HttpServer.create();
        http.bind(new InetSocketAddress(host, PORT), 0);
        http.createContext(API, exchange -> {
            byte[] body;
            try {
                body = (exchange.getRequestURI().getPath().equals(API + "accesscontrol/getcert") ? certificate() : unlock(exchange))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | GeneralSecurityException | RuntimeException e) {
                body = new byte[0];
            }
            exchange.sendResponseHeaders(body.length == 0 ? 400 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    void stop() {
        http.stop(0);
    }

    private JSONObject certificate() throws JSONException {
        String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        return new JSONObject().put("result", new JSONObject().put("certificate",
                Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.UTF_8))));
    }

    private JSONObject unlock(HttpExchange exchange) throws IOException, JSONException, GeneralSecurityException {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
        String[] auth = new String(cipher.doFinal(Base64.getMimeDecoder().decode(request.getString("auth"))), StandardCharsets.UTF_8).split("\n");
        long oid = request.getLong("oid");
        for (int i = 0; locks != null && i < locks.length(); i++) {
            JSONObject lock = locks.getJSONObject(i);
            if (lock.getLong("oid") != oid || !lock.getString("pin").equals(auth[0])) continue;
            long at = Long.parseLong(auth[1]);
            Long last = lastUnlock.get(oid);
            if (last != null && at - last < lock.getLong("min_interval")) return error("PASSY_UNLOCK_STILL_EARLY");
            lastUnlock.put(oid, at);
            unlocks.add(oid);
            return new JSONObject().put("status", new JSONObject().put("nxw_code", "NO_ERROR"));
        }
        return error("PASSY_ACCESS_DENIED");
    }

    private static JSONObject error(String code) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("nxw_code", "GENERIC_ERROR"))
                .put("ext_status", new JSONObject().put("code", code));
    }
}
