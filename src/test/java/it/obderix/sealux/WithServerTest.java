package it.obderix.sealux;

import org.junit.After;
import org.junit.Before;

import standin.server.HomeServer;

/** Each test runs against a new server stand-in serving the sample installation. */
public abstract class WithServerTest {
    protected HomeServer server;

    @Before
    public void startServer() throws Exception {
        server = new HomeServer("/installation.json", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A device that the installation lists, set to this server as the setup screen stores it. */
    protected AppRunner registeredDevice() {
        return new AppRunner("5e1a0c0ffee00001").server("127.0.0.1", server.getTextPort());
    }

    /** Whether the server holds this value for the device. */
    protected boolean value(String devId, String value) {
        return value.equals(server.device(devId).str("value"));
    }

    /** Another client of the installation sends one command in a text frame, and reads the reply. */
    protected void otherClient(String command) throws java.io.IOException {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", server.getTextPort())) {
            s.getOutputStream().write(("@@@ver:9.2|numseq:1|type:0|handshake:1|count:1|" + command + "!###")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] reply = new byte[4096];
            for (String got = ""; !got.contains("###"); ) {
                int n = s.getInputStream().read(reply);
                if (n < 0) break;
                got += new String(reply, 0, n, java.nio.charset.StandardCharsets.UTF_8);
            }
        }
    }

    /** Another area, reached as a user reaches it: Settings, its area row, the deck, the area. */
    protected static AppRunner inArea(AppRunner runner, String area) {
        runner.topBar("Settings");
        if (!runner.runUntil(() -> runner.current().findViewById(it.obderix.arca.R.id.settings_area) != null, 10000)) {
            throw new AssertionError("no area row in Settings");
        }
        runner.current().findViewById(it.obderix.arca.R.id.settings_area).performClick();
        runner.tap("House");
        runner.tap(area);
        return runner;
    }

    /** The README's start: the launcher connects a registered device and reaches the home panel. */
    protected AppRunner started() {
        AppRunner runner = registeredDevice();
        runner.launch();
        if (runner.runUntilActivity(it.obderix.sealux.activities.PanelsActivity.class, 30000) == null || !runner.shows("Lamp")) {
            throw new AssertionError("the home panel was not reached");
        }
        return runner;
    }
}
