package it.obderix.sealux;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.obderix.arca.R;
import it.obderix.sealux.activities.PanelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 5 s after the last screen leaves the foreground the protocol stops; coming back restarts it, and
 * the screen follows the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends WithServerTest {
    @Test
    public void theProtocolStopsInTheBackgroundAndRestartsInTheForeground() throws Exception {
        AppRunner runner = registeredDevice();
        runner.launch();
        assertNotNull(runner.runUntilActivity(PanelsActivity.class, 60000));
        // the screen follows the server: another client switches the lamp on
        otherClient("cmd_type:2|subcmd_type:2|dev_id:5|value:1");
        assertTrue("the lamp did not follow the server", runner.runUntil(() -> runner.widget("Lamp").findViewById(R.id.light_popup_on).isSelected(), 15000));

        runner.background();
        runner.advance(4000);
        runner.step();
        assertTrue("stopped before 5 s", runner.protocolRunning());
        runner.advance(1500);
        // a command that the app sends later from the background may start the service again
        assertTrue("not stopped after 5 s", runner.runUntil(() -> runner.protocolStops > 0, 5000));

        int before = server.received.size();
        runner.foreground();
        assertTrue(runner.runUntil(runner::protocolRunning, 5000));
        // the screen follows the server again: the watches go out on the new connection
        assertTrue("no watch after the return", runner.runUntil(() -> server.received.subList(before, server.received.size()).stream()
                .anyMatch(c -> c.type() == 2 && c.subtype() == 20), 10000));
        runner.run(1000);
        otherClient("cmd_type:2|subcmd_type:2|dev_id:5|value:0");
        assertTrue("the lamp no longer follows the server", runner.runUntil(() -> runner.widget("Lamp").findViewById(R.id.light_popup_off).isSelected(), 10000));
    }
}
