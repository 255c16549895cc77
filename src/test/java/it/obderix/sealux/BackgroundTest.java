package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.obderix.sealux.activities.PanelsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.HomeServer;

/** 5 s after the last screen leaves the foreground the protocol stops; coming back restarts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private HomeServer server;

    @Before
    public void startServer() throws Exception {
        server = new HomeServer("/installation.json", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theProtocolStopsInTheBackgroundAndRestartsInTheForeground() {
        AppRunner runner = new AppRunner("5e1a0c0ffee00001").server("127.0.0.1", server.getTextPort());
        runner.launch();
        assertNotNull(runner.runUntilActivity(PanelsActivity.class, 60000));

        runner.background();
        runner.advance(4000);
        runner.step();
        assertTrue("stopped before 5 s", runner.protocolRunning());
        runner.advance(1500);
        assertTrue("still running after 5 s", runner.runUntil(() -> !runner.protocolRunning(), 5000));

        runner.foreground();
        assertTrue(runner.runUntil(runner::protocolRunning, 5000));
    }
}
