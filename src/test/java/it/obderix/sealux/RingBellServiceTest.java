package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import it.obderix.arca.R;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reception's ring bell: a waiting request and an incoming ring reach the status bar and the
 * dialog, which acknowledges or leaves it for later; the requests panel lists the open requests
 * by date, acknowledges one or clears them all after asking, turns the sound off, and leads to
 * the channels, which are turned on and off on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RingBellServiceTest extends WithServerTest {

    private int state(String channel) {
        return (Integer) ((Map<?, ?>) server.variable("rb2.channel", "state." + channel)).get("state");
    }

    @Test
    public void requestsAreNotifiedListedAcknowledgedAndChannelsSwitched() throws Exception {
        AppRunner runner = inArea(started(), "Reception");
        // the request waiting at the server reaches the status bar and the dialog; later leaves it
        assertTrue(runner.runUntil(() -> runner.notification("Fresh towels:Two bath towels") != null, 60000));
        View dialog = AlarmsTest.popup(runner, "Request from anna in Guest room");
        AppRunner.find(dialog, "Later").performClick();

        // the panel lists the open request
        assertTrue(runner.shows("Two bath towels", "Guest room - anna", "Clear all", "Channels"));
        // an incoming ring: the dialog acknowledges it
        long now = System.currentTimeMillis() / 1000;
        otherClient("cmd_type:1|subcmd_type:24|ns:rb2.channel|id:state.nurse|type:|value:{\"state\":1,\"area\":4,\"request-date\":\"" + now + ".0\"}");
        dialog = AlarmsTest.popup(runner, "Call the nurse");
        AppRunner.find(dialog, "Acknowledge").performClick();
        assertTrue(runner.runUntil(() -> state("nurse") == 2, 10000));

        // a row's acknowledgement
        runner.row("Two bath towels").findViewById(R.id.ringbell_server_item_ack).performClick();
        assertTrue(runner.runUntil(() -> state("towels") == 2, 10000));
        assertTrue(runner.runUntil(() -> !runner.shows("Clear all"), 10000));

        // two new requests, cleared after asking
        otherClient("cmd_type:1|subcmd_type:24|ns:rb2.channel|id:state.nurse|type:|value:{\"state\":1,\"area\":4,\"request-date\":\"" + now + ".0\"}");
        otherClient("cmd_type:1|subcmd_type:24|ns:rb2.channel|id:state.towels|type:|value:{\"state\":1,\"area\":4,\"request-date\":\"" + (now + 1) + ".0\",\"message\":\"Soap\"}");
        AppRunner.find(AlarmsTest.popup(runner, "New requests"), "See now").performClick();
        runner.tap("Clear all");
        AppRunner.find(AlarmsTest.popup(runner, "Clear all the requests?"), "Yes").performClick();
        assertTrue(runner.runUntil(() -> state("nurse") == 2 && state("towels") == 2, 10000));

        // the sound goes off
        boolean sound = PreferenceUtil.isSoundOn();
        runner.current().findViewById(R.id.ringbell_server_user_sound).performClick();
        assertEquals(!sound, PreferenceUtil.isSoundOn());

        // the channels, turned on and off on the server; back returns to the requests
        runner.tap("Channels");
        assertTrue(runner.shows("Book a taxi", "Nurse Rossi", "Back"));
        CompoundButton active = runner.row("Book a taxi").findViewById(R.id.ringbell_permission_item_active);
        assertFalse(active.isChecked());
        active.performClick();
        assertTrue(runner.runUntil(() -> Boolean.TRUE.equals(server.variable("rb2.channel", "active.taxi")), 10000));
        runner.tap("Back");
        assertTrue(runner.shows("Channels"));
    }
}
