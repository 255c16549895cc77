package it.obderix.sealux;

import static org.junit.Assert.assertTrue;

import android.view.View;

import it.obderix.arca.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a tablet the library keeps a small now-playing panel: it shows what the media room's terminal
 * plays once an album plays, and its next and pause buttons act on the terminal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class AvTabletTest extends WithServerTest {
    @Test
    public void theSmallNowPlayingPanelFollowsTheTerminal() throws Exception {
        AppRunner runner = inArea(started(), "Media room");
        assertTrue(runner.runUntil(() -> runner.shows("Harbour Songs"), 60000));
        runner.run(2000);
        View small = runner.current().findViewById(R.id.avControlSmall);
        assertTrue(small.getVisibility() != View.VISIBLE);
        runner.tap("Harbour Songs");
        assertTrue(runner.shows("Morning Tide"));
        runner.current().findViewById(R.id.avSongsAlbumsPlay).performClick();
        assertTrue(runner.runUntil(() -> small.getVisibility() == View.VISIBLE && AppRunner.texts(small).contains("Morning Tide"), 15000));

        JSONObject tv = server.avTerminal(5);
        small.findViewById(R.id.avNext).performClick();
        assertTrue(runner.runUntil(() -> tv.optInt("playing") == 1 && AppRunner.texts(small).contains("Salt Road"), 15000));
        small.findViewById(R.id.avPause).performClick();
        assertTrue(runner.runUntil(() -> "paused".equals(tv.optString("status")), 10000));
    }
}
