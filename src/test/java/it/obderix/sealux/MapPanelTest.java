package it.obderix.sealux;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import it.obderix.arca.R;
import it.obderix.sealux.storage.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.HomeServer;

/**
 * The map panel: a push button's icon follows a variable, its tap waits and a hold repeats; a
 * light tile and a toggle-button tile switch their devices, a dimmer tile and a curtain tile open
 * the full widget in a popup (the curtain's slider set by a finger), a tap and a swipe on the plan
 * run the panel's gesture actions, and the superman overlay shows the panel ids and moves aside
 * when tapped; a panel that pans scrolls under a drag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapPanelTest extends WithServerTest {
    private boolean lampSetTo(String value) {
        for (HomeServer.Cmd c : server.received) {
            if (c.type() == 2 && "5".equals(c.str("dev_id")) && value.equals(c.str("value"))) return true;
        }
        return false;
    }

    private boolean sent(int variableSubtype, String query) {
        return server.received.stream().anyMatch(c -> c.type() == 1 && c.subtype() == variableSubtype && query.equals(c.str("query")));
    }

    @Test
    public void tilesGesturesAndTheSupermanOverlayWorkOnTheMap() throws Exception {
        PreferenceUtil.setSupermanMode(true);
        AppRunner runner = started();
        runner.tap("Map");
        assertTrue(runner.shows("Lamp", "Dimmer", "Fan", "Curtain", "Living footer"));
        View root = runner.current().getWindow().getDecorView();

        // the push button's icon follows its watched variable, set by another client
        assertTrue("no icon for the indexed value", runner.runUntil(() -> runner.images().contains("garden-off.png"), 5000));
        otherClient("cmd_type:1|subcmd_type:24|ns:light|id:garden|type:int|value:1");
        assertTrue("the pushed value did not change the icon", runner.runUntil(() -> runner.images().contains("garden-on.png"), 5000));
        // a tap shows its waiting popup and runs its action; a held button repeats until released
        runner.tapIcon("garden-on.png");
        assertTrue(runner.runUntil(() -> AppRunner.windowTexts().contains("Switching the garden lamps") && server.httpRequests.contains("/cgi/garden"), 5000));
        runner.stroke(runner.widget("Fountain"), 400, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
        int repeats = java.util.Collections.frequency(server.httpRequests, "/cgi/fountain");
        assertTrue("held, the script ran " + repeats + " times", repeats >= 3);
        runner.run(1500);
        assertTrue("the script went on after the release", java.util.Collections.frequency(server.httpRequests, "/cgi/fountain") <= repeats + 1);
        // rebuilt with an overlay laid on it and lifted, the map's push button shows its variable's value and follows it
        otherClient("cmd_type:1|subcmd_type:24|ns:light|id:garden|type:int|value:0");
        assertTrue(runner.runUntil(() -> runner.images().contains("garden-off.png"), 5000));
        runner.tap("Overlay");
        assertTrue(runner.shows("Overlay clock"));
        runner.tap("Overlay");
        assertTrue(runner.runUntil(() -> !AppRunner.texts(root).contains("Overlay clock"), 5000));
        assertTrue("the rebuilt button did not show the value", runner.runUntil(() -> runner.images().contains("garden-off.png")
                && !runner.images().contains("garden-on.png"), 5000));
        otherClient("cmd_type:1|subcmd_type:24|ns:light|id:garden|type:int|value:1");
        assertTrue("the rebuilt button did not follow the change", runner.runUntil(() -> runner.images().contains("garden-on.png"), 5000));

        // the light tile switches the lamp on at the server
        runner.touch(AppRunner.find(root, "Lamp"), 5, 5, 5, 5);
        assertTrue("the lamp was not switched on", runner.runUntil(() -> lampSetTo("1"), 5000));

        // the dimmer tile opens the whole dimmer widget in a popup window
        runner.touch(AppRunner.find(root, "Dimmer"), 5, 5, 5, 5);
        assertTrue("no dimmer popup", runner.runUntil(() -> AppRunner.windows().stream()
                .anyMatch(w -> w != root && w.findViewById(R.id.seek_bar) != null), 5000));

        // the toggle-button tile switches its device; the curtain tile opens the curtain widget
        runner.touch(AppRunner.find(root, "Fan"), 5, 5, 5, 5);
        assertTrue("the fan was not switched on", runner.runUntil(() -> "1".equals(server.device("20").str("value")), 5000));
        runner.touch(AppRunner.find(root, "Curtain"), 5, 5, 5, 5);
        assertTrue("no curtain popup", runner.runUntil(() -> AppRunner.windows().stream()
                .anyMatch(w -> w != root && w.findViewById(R.id.rl_curtain_seek_view) != null), 5000));
        // its slider is set by a finger: a tap at 30%, then a drag to 50%
        SeekBar bar = AppRunner.windows().stream().filter(w -> w != root && w.findViewById(R.id.rl_curtain_seek_view) != null)
                .findFirst().get().findViewById(R.id.seek_bar);
        float left = bar.getPaddingLeft(), track = bar.getWidth() - left - bar.getPaddingRight(), mid = bar.getHeight() / 2f;
        runner.touch(bar, left + 0.3f * track, mid, left + 0.3f * track, mid);
        assertTrue("the tap sent " + server.device("7").str("value"), runner.runUntil(() -> "30".equals(server.device("7").str("value")), 5000));
        runner.stroke(bar, 50, left + 0.3f * track, mid, left + 0.4f * track, mid, left + 0.5f * track, mid, left + 0.5f * track, mid);
        assertTrue("the drag sent " + server.device("7").str("value"), runner.runUntil(() -> "50".equals(server.device("7").str("value")), 5000));

        // the superman overlay names the main panel; a tap moves it to the other side
        View superman = runner.current().findViewById(R.id.superman_view);
        assertTrue(AppRunner.texts(superman).toString().contains("main:104"));
        int margin = ((ViewGroup.MarginLayoutParams) superman.getLayoutParams()).leftMargin;
        runner.touch(superman, 1, 1, 1, 1);
        assertNotEquals(margin, ((ViewGroup.MarginLayoutParams) superman.getLayoutParams()).leftMargin);

        // on an empty part of the plan: a tap runs "tap:1", a swipe to the left runs "swipe:1:left"
        View plan = runner.current().findViewById(R.id.map2d_content);
        float x = plan.getWidth() * 0.8f, y = plan.getHeight() * 0.9f;
        runner.touch(plan, x, y, x, y);
        assertTrue("the tap gesture did not run", runner.runUntil(() -> server.httpRequests.contains("/cgi/tap"), 5000));
        runner.touch(plan, x, y, x - 100, y, x - 250, y);
        assertTrue("the swipe gesture did not show the lights", runner.shows("Spot"));

        // the push button's $cm. variable was watched while the map was shown, and the same
        // index is unwatched once it is gone
        assertTrue(sent(25, "light::garden"));
        assertTrue("the variable was not unwatched", runner.runUntil(() -> sent(26, "light::garden") && !server.watched("light::garden"), 5000));

        // the full panel keeps its own size and pans: a drag to the left scrolls it
        runner.topBar("Home");
        runner.tap("Map");
        runner.tap("Full");
        assertTrue(runner.shows("Back home"));
        View pan = AppRunner.find(runner.current().getWindow().getDecorView(), "Back home");
        while (pan.getId() != R.id.map2d_hscroll) pan = (View) pan.getParent();
        float w = pan.getWidth(), h = pan.getHeight() / 2f;
        runner.stroke(pan, 30, w * 0.8f, h, w * 0.6f, h, w * 0.4f, h, w * 0.2f, h, w * 0.2f, h);
        assertTrue("the panel did not pan", pan.getScrollX() > 0);
    }
}
