/*
 * Part of the stand-in for the home-automation server (see HomeServer): a connection in star
 * frames, back-to-back msgpack maps {numseq, type, handshake, commands:[{cmd_type, subcmd_type, ...}]}.
 */
package standin.server;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StarConnection extends Connection {
    private MessagePacker packer;

    StarConnection(HomeServer server, Socket socket) {
        super(server, socket);
    }

    @Override
    void serve() {
        try (MessageUnpacker in = MessagePack.newDefaultUnpacker(socket.getInputStream())) {
            packer = MessagePack.newDefaultPacker(socket.getOutputStream());
            while (in.hasNext()) {
                Value frame = in.unpackValue();
                if (!frame.isMapValue()) continue;
                Map<Value, Value> map = frame.asMapValue().map();
                Value numseq = get(map, "numseq");
                Value commands = get(map, "commands");
                List<HomeServer.Cmd> requests = new ArrayList<>();
                if (commands != null && commands.isArrayValue()) {
                    for (Value c : commands.asArrayValue()) {
                        if (c.isMapValue()) requests.add(command(c.asMapValue().map()));
                    }
                }
                if (!requests.isEmpty()) {
                    send(numseq != null && numseq.isIntegerValue() ? numseq.asIntegerValue().toLong() : 0, server.handle(requests, this));
                }
            }
        } catch (IOException ignored) {
        }
        close();
    }

    private static Value get(Map<Value, Value> map, String key) {
        for (Map.Entry<Value, Value> e : map.entrySet()) {
            if (e.getKey().isStringValue() && e.getKey().asStringValue().asString().equals(key)) return e.getValue();
        }
        return null;
    }

    private static HomeServer.Cmd command(Map<Value, Value> map) {
        HomeServer.Cmd cmd = new HomeServer.Cmd(0, 0);
        cmd.clear();
        for (Map.Entry<Value, Value> e : map.entrySet()) {
            Value v = e.getValue();
            Object value;
            if (v.isArrayValue()) {
                List<String> list = new ArrayList<>();
                for (Value item : v.asArrayValue()) list.add(item.isStringValue() ? item.asStringValue().asString() : item.toString());
                value = list;
            } else {
                value = v.isStringValue() ? v.asStringValue().asString() : v.toString();
            }
            cmd.put(e.getKey().isStringValue() ? e.getKey().asStringValue().asString() : e.getKey().toString(), value);
        }
        return cmd;
    }

    @Override
    synchronized void send(long numseq, List<HomeServer.Cmd> commands) throws IOException {
        packer.packMapHeader(4);
        packer.packString("numseq").packLong(numseq);
        packer.packString("type").packInt(1);
        packer.packString("handshake").packInt(1);
        packer.packString("commands").packArrayHeader(commands.size());
        for (HomeServer.Cmd c : commands) {
            packer.packMapHeader(c.size());
            for (Map.Entry<String, Object> e : c.entrySet()) {
                packer.packString(e.getKey());
                pack(e.getValue());
            }
        }
        packer.flush();
    }

    private void pack(Object v) throws IOException {
        if (v instanceof Integer || v instanceof Long) packer.packLong(((Number) v).longValue());
        else if (v instanceof Number) packer.packDouble(((Number) v).doubleValue());
        else if (v instanceof Boolean) packer.packBoolean((Boolean) v);
        else if (v instanceof List) {
            packer.packArrayHeader(((List<?>) v).size());
            for (Object item : (List<?>) v) pack(item);
        } else if (v instanceof Map) {
            packer.packMapHeader(((Map<?, ?>) v).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                packer.packString(String.valueOf(e.getKey()));
                pack(e.getValue());
            }
        } else packer.packString(String.valueOf(v));
    }
}
