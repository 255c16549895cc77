/*
 * Part of the stand-in for the home-automation server (see HomeServer): a connection in text
 * frames, @@@ver:9.2|numseq:N|type:T|handshake:H|count:C|cmd!cmd!###, where a command is
 * key:value tokens separated by "|".
 */
package standin.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class TextConnection extends Connection {
    private static final List<String> HEADER = Arrays.asList("ver", "numseq", "type", "handshake", "count");

    TextConnection(HomeServer server, Socket socket) {
        super(server, socket);
    }

    @Override
    void serve() {
        StringBuilder buffer = new StringBuilder();
        char[] chunk = new char[2048];
        try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.append(chunk, 0, n);
                int end;
                while ((end = buffer.indexOf("###")) >= 0) {
                    String frame = buffer.substring(0, end);
                    buffer.delete(0, end + 3);
                    answer(frame);
                }
            }
        } catch (IOException ignored) {
        }
        close();
    }

    private void answer(String frame) throws IOException {
        int start = frame.lastIndexOf("@@@");
        if (start < 0) return;
        String[] tokens = frame.substring(start + 3).split("\\|", -1);
        long numseq = 0;
        int i = 0;
        for (; i < tokens.length; i++) {
            String[] kv = tokens[i].split(":", 2);
            if (!HEADER.contains(kv[0])) break;
            if (kv[0].equals("numseq")) numseq = Long.parseLong(kv[1]);
        }
        String body = String.join("|", Arrays.copyOfRange(tokens, i, tokens.length));
        List<HomeServer.Cmd> requests = new ArrayList<>();
        for (String piece : body.split("!")) {
            HomeServer.Cmd cmd = new HomeServer.Cmd(0, 0);
            cmd.clear();
            for (String token : piece.split("\\|")) {
                String[] kv = token.split(":", 2);
                if (kv.length == 2 && !kv[0].isEmpty()) cmd.put(kv[0], unescape(kv[1]));
            }
            if (cmd.containsKey("cmd_type")) requests.add(cmd);
        }
        if (!requests.isEmpty()) send(numseq, server.handle(requests, this));
    }

    @Override
    synchronized void send(long numseq, List<HomeServer.Cmd> commands) throws IOException {
        StringBuilder sb = new StringBuilder("@@@ver:9.2|numseq:").append(numseq)
                .append("|type:1|handshake:1|count:").append(commands.size()).append('|');
        for (HomeServer.Cmd c : commands) {
            boolean first = true;
            for (Map.Entry<String, Object> e : c.entrySet()) {
                if (!first) sb.append('|');
                first = false;
                Object v = e.getValue();
                sb.append(e.getKey()).append(':').append(escape(v instanceof List ? String.join(";", HomeServer.strings((List<?>) v)) : String.valueOf(v)));
            }
            sb.append('!');
        }
        sb.append("###");
        OutputStream out = socket.getOutputStream();
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Framing characters in a value that the app sent escaped, as they were typed. */
    private static String unescape(String value) {
        return value.replace("\\u003a", ":").replace("\\u007c", "|").replace("\\u0021", "!").replace("\\u0023", "#");
    }

    /** Characters that would break the framing travel as Java unicode escapes. */
    private static String escape(String value) {
        return value.replace(":", "\\u003a").replace("|", "\\u007c").replace("!", "\\u0021").replace("#", "\\u0023");
    }
}
