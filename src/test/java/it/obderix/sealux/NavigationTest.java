package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Moving around the house: the home panel, the generated top bar, links and actions that swap
 * the main panel, a rotation of the device, open and close a popup panel, lay and lift an overlay, a footer panel named by
 * the panel, and a full-screen panel that powers the room on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest extends WithServerTest {
    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theTopBarLinksPopupsOverlaysAndFullScreenPanelsMoveAroundTheHouse() throws Exception {
        AppRunner runner = started();
        // the home panel is the one of highest home priority, under the generated top bar
        assertTrue(runner.shows("Home", "Lights", "Living", "Curtain"));
        // with no footer in its settings, the bottom bar is the default one
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.bottom_bar).findViewById(R.id.simple_volume_up) != null, 5000));

        runner.tap("Lights");
        assertTrue("the top bar did not swap the main panel", runner.shows("Spot"));
        runner.tap("Home");
        assertTrue(runner.shows("Curtain"));

        // a widget's JSON link {type:view}: the map panel, under its translated title, with the
        // widgets of its master page, the footer its settings name, and its interrupt that runs
        // on show
        runner.tap("Map");
        assertTrue(runner.shows("Floor plan", "Info", "Overlay", "Every living room page", "Living footer"));
        assertTrue(runner.current().findViewById(R.id.bottom_bar).findViewById(R.id.simple_volume_up) == null);
        assertTrue(runner.runUntil(() -> server.httpRequests.contains("/cgi/shown"), 5000));

        // a legacy popup:X link opens the popup panel, its close button shuts it; a popup action
        // opens it again, and the outer close button shuts it
        runner.tap("Info");
        assertTrue(runner.shows("Garden lights on a timer"));
        runner.tap("Close");
        assertTrue(runner.runUntil(() -> !AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Garden lights on a timer"), 5000));
        runner.tap("Garden");
        assertTrue(runner.shows("Garden lights on a timer"));
        runner.current().findViewById(R.id.btn_close_outer).performClick();
        assertTrue(runner.runUntil(() -> !AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Garden lights on a timer"), 5000));

        // an overlay action lays the overlay panel on the map; the same action lifts it again
        runner.tap("Overlay");
        assertTrue(runner.shows("Overlay clock"));
        runner.tap("Overlay");
        assertTrue(runner.runUntil(() -> !AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Overlay clock"), 5000));

        // a full-screen panel hides the top bar, footer and title, and its home.onPowerOn runs
        // the Power widget's power-on-action with the waiting dialog
        runner.tap("Full");
        assertTrue(runner.shows("Back home"));
        Activity panels = runner.current();
        assertFalse(visible(panels, R.id.top_panel) || visible(panels, R.id.bottom_bar) || visible(panels, R.id.rl_fragment_title));
        assertTrue("no waiting dialog", runner.runUntil(() -> AppRunner.windowTexts().contains("Switching the living room on"), 5000));
        assertTrue(runner.runUntil(() -> server.httpRequests.contains("/cgi/power-on"), 5000));

        // a legacy page:X link goes back, and the bars come back with it
        runner.tap("Back home");
        assertTrue(runner.shows("Curtain"));
        assertTrue(visible(panels, R.id.top_panel) && visible(panels, R.id.bottom_bar));

        // turning the device shows the main panel's view for the other orientation, and back
        runner.tap("Lights");
        assertTrue(runner.shows("Spot"));
        runner.rotate("land");
        assertTrue("no landscape view", runner.shows("Wide lights", "Sofa strip"));
        runner.rotate("port");
        assertTrue(runner.runUntil(() -> !AppRunner.texts(panels.getWindow().getDecorView()).contains("Sofa strip"), 10000));
        assertTrue(runner.shows("Spot"));
    }
}
