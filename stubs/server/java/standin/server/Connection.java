/*
 * Part of the stand-in for the home-automation server (see HomeServer): one client connection.
 */
package standin.server;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

abstract class Connection {
    protected final HomeServer server;
    protected final Socket socket;

    Connection(HomeServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    /** Reads frames until the client closes, answering each with one frame of the same numseq. */
    abstract void serve();

    /** Sends one frame with the given numseq. */
    abstract void send(long numseq, List<HomeServer.Cmd> commands) throws IOException;

    /** Sends an unsolicited frame; pushes use numseq 0. */
    void push(List<HomeServer.Cmd> commands) {
        try {
            send(0, commands);
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
