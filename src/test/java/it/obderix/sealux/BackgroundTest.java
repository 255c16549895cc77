package it.obderix.sealux;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.obderix.sealux.activities.PanelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 5 s after the last screen leaves the foreground the protocol stops; coming back restarts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends WithServerTest {
    @Test
    public void theProtocolStopsInTheBackgroundAndRestartsInTheForeground() {
        AppRunner runner = registeredDevice();
        runner.launch();
        assertNotNull(runner.runUntilActivity(PanelsActivity.class, 60000));

        runner.background();
        runner.advance(4000);
        runner.step();
        assertTrue("stopped before 5 s", runner.protocolRunning());
        runner.advance(1500);
        // a command that the app sends later from the background may start the service again
        assertTrue("not stopped after 5 s", runner.runUntil(() -> runner.protocolStops > 0, 5000));

        runner.foreground();
        assertTrue(runner.runUntil(runner::protocolRunning, 5000));
    }
}
