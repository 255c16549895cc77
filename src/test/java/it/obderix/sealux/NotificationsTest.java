package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import it.obderix.arca.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hall's notifications: the badges count the unread ones and lead to their lists; a row is
 * acknowledged or closed on the server, opens its sensor's panel or its history; the lists load
 * older records and refresh; and an alarm that arrives shows in the status bar, whose tap opens
 * its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest extends WithServerTest {
    private static final String SMOKE = "5e1a0000-0000-4000-8000-000000000034";

    @Test
    public void badgesListsActionsAndArrivingAlarms() throws Exception {
        AppRunner runner = AlarmsTest.inTheHall(started());
        // one unread notification, one new alarm on channel 1
        assertTrue(runner.runUntil(() -> runner.images().contains("/alerts-unread.png") && runner.images().contains("/log-unread.png"), 10000));

        // the badge leads to the list, one row for the smoke sensor with its newest record
        runner.tapIcon("/alerts-unread.png");
        assertTrue(runner.shows("Smoke in the hall", "Load more"));
        View smoke = runner.row("Smoke in the hall");
        smoke.findViewById(R.id.notification_button).performClick();
        smoke.findViewById(R.id.notification_button_ack).performClick();
        assertTrue(runner.runUntil(() -> server.notifications().get(1).optBoolean("ack"), 10000));
        // older records are asked for before the oldest one held
        runner.tap("Load more");
        assertTrue(runner.runUntil(() -> server.received.stream().anyMatch(c -> c.type() == 20 && c.subtype() == 10 && c.containsKey("to") && Double.parseDouble(c.str("to")) == 1795000000.0), 10000));
        // the row opens the panel that shows the sensor; no alert is unread any more
        runner.tap("Smoke in the hall");
        assertTrue(runner.runUntil(() -> runner.images().contains("/alerts-quiet.png"), 15000));
        runner.tapIcon("/alerts-quiet.png");
        assertTrue(runner.runUntil(() -> server.httpRequests.contains("/cgi/alerts?quiet"), 10000));

        // a new alarm shows in the status bar, the badge lights and runs its action
        server.raise("ais", SMOKE, "Smoke in the hall again");
        assertTrue(runner.runUntil(() -> runner.notification("Smoke in the hall again") != null, 10000));
        assertTrue(runner.runUntil(() -> runner.images().contains("/alerts-unread.png"), 10000));
        assertTrue(runner.runUntil(() -> server.httpRequests.contains("/cgi/alerts?unread"), 10000));
        // its tap opens the list of the notification
        runner.deliver(shadowOf(runner.notification("Smoke in the hall again").contentIntent).getSavedIntent());
        assertTrue(runner.runUntil(() -> runner.shows("Smoke in the hall again", "Load more"), 30000));

        // the alarm manager's badge leads to channel 1's log; each alarm has its history
        runner.topBar("Security");
        runner.tapIcon("/log-unread.png");
        assertTrue(runner.shows("Front door forced", "History"));
        assertFalse(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Garage tamper"));
        runner.row("Front door forced").findViewById(R.id.notification_history_btn).performClick();
        View history = AlarmsTest.popup(runner, "Events:");
        assertTrue(AppRunner.texts(history).containsAll(java.util.List.of("Front door forced", "New")));
        AppRunner.find(history, "OK").performClick();
        // closing it sends the action to the alarm manager
        View door = runner.row("Front door forced");
        door.findViewById(R.id.notification_button).performClick();
        door.findViewById(R.id.notification_button_closed).performClick();
        assertTrue(runner.runUntil(() -> server.alarmLog().get(0).optInt("state") == 1, 10000));
        assertTrue(runner.runUntil(() -> runner.row("Front door forced").findViewById(R.id.notification_button_closed).getVisibility() != View.VISIBLE, 10000));
        // and marking it new again too
        runner.row("Front door forced").findViewById(R.id.notification_button_new).performClick();
        assertTrue(runner.runUntil(() -> server.alarmLog().get(0).optInt("state") == 0, 10000));

        // an alarm that arrives on the channel joins the list and the status bar
        JSONObject window = server.raiseAlarm("1", "Window broken");
        assertTrue(runner.shows("Window broken"));
        assertTrue(runner.runUntil(() -> runner.notification("Window broken") != null, 10000));
        // the server's console acknowledges it, which no push tells: pulling the list down shows it
        window.put("state", 2);
        View list = runner.current().findViewById(R.id.notifications_refresh);
        runner.run(1000);
        runner.stroke(list, 30, 100, 100, 100, 130, 100, 400, 100, 700, 100, 900, 100, 900);
        assertTrue(((SwipeRefreshLayout) list).isRefreshing());
        // the spinner hands on to the listener at the end of its animation, which Robolectric
        // does not draw: the listener is called as that end calls it
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
        assertTrue(runner.runUntil(() -> !((SwipeRefreshLayout) list).isRefreshing()
                && runner.row("Window broken").findViewById(R.id.notification_button_ack).getVisibility() != View.VISIBLE, 10000));

        // from elsewhere, the alarm's notification opens the alarm log with it, and the earlier
        // smoke notification still opens its own list
        runner.topBar("Security");
        runner.deliver(shadowOf(runner.notification("Window broken").contentIntent).getSavedIntent());
        assertTrue("the alarm's tap did not open the log", runner.runUntil(() -> runner.shows("Window broken", "History"), 30000));
        runner.deliver(shadowOf(runner.notification("Smoke in the hall again").contentIntent).getSavedIntent());
        assertTrue("the smoke notification did not open its list", runner.runUntil(() -> runner.shows("Smoke in the hall again", "Load more"), 30000));
    }
}
