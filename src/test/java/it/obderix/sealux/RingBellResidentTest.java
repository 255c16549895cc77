package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The resident's ring bell: the guest room's services in sections by group; a tap rings one,
 * which the server keeps as sent from this area; the service's acknowledgement comes back as a
 * popup; a service that is off cannot be rung.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RingBellResidentTest extends WithServerTest {
    @Test
    public void aRingReachesTheServiceAndItsAckComesBack() throws Exception {
        AppRunner runner = inArea(started(), "Guest room");
        assertTrue(runner.runUntil(() -> runner.shows("Care", "Call the nurse", "Housekeeping", "Fresh towels", "Book a taxi"), 60000));
        assertFalse(AppRunner.find(runner.current().getWindow().getDecorView(), "Book a taxi").isEnabled());

        runner.tap("Call the nurse");
        assertTrue(runner.runUntil(() -> {
            Map<?, ?> state = (Map<?, ?>) server.variable("rb2.channel", "state.nurse");
            return Integer.valueOf(1).equals(state.get("state")) && Integer.valueOf(4).equals(state.get("area")) && state.containsKey("request-date");
        }, 10000));

        // the reception acknowledges it
        otherClient("cmd_type:1|subcmd_type:24|ns:rb2.channel|id:state.nurse|type:|value:{\"state\":2,\"area\":4}");
        View ack = AlarmsTest.popup(runner, "The steward is coming");
        assertTrue(AppRunner.texts(ack).contains("Call the nurse"));
    }
}
