package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shows, on the `plex` media stack (the server's library set to it for this run): all shows,
 * one show's seasons, a season's episodes and an episode's detail, which plays on the room's
 * terminal; the shows of one year and of one genre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvShowsTest extends WithServerTest {
    private boolean shown(AppRunner runner, String text) {
        return AppRunner.texts(runner.current().getWindow().getDecorView()).contains(text);
    }

    @Test
    public void showsAreBrowsedToAnEpisode() throws Exception {
        server.setPlexLibrary(true);
        AppRunner runner = inArea(started(), "Media room");
        assertTrue(runner.runUntil(() -> runner.shows("No content available"), 60000));
        // the library settles (it loads its first page twice) before the user's first tap
        runner.run(2000);
        runner.current().findViewById(R.id.button_show).performClick();
        assertTrue(runner.shows("Harbour Patrol", "Kitchen Stories"));
        runner.tap("Harbour Patrol");
        assertTrue(runner.shows("Season 1", "2 episodes", "Season 2", "1 episodes"));
        runner.tap("Season 1");
        assertTrue(runner.shows("1. Pilot", "2. Fog"));
        assertFalse(shown(runner, "Return"));
        runner.tap("2. Fog");
        assertTrue(runner.shows("A ship lost in the fog."));
        // the episode plays on the room's terminal
        runner.current().findViewById(R.id.av_episode_content_playButton).performClick();
        org.json.JSONObject tv = server.avTerminal(5);
        assertTrue(runner.runUntil(() -> "302".equals(tv.optJSONArray("queue").optString(0)) && "playing".equals(tv.optString("status")), 10000));

        // the years of the shows, and one year's shows
        runner.current().findViewById(R.id.button3).performClick();
        assertTrue(runner.shows("2020", "2021"));
        runner.tap("2021");
        assertTrue(runner.runUntil(() -> server.received.stream().anyMatch(c -> c.type() == 3 && c.subtype() == 10
                && "show".equals(c.str("type")) && String.valueOf(c.str("filter")).contains("year == 2021")), 10000));

        // the genres of the shows, and one genre's shows
        runner.current().findViewById(R.id.button4).performClick();
        assertTrue(runner.shows("Comedy", "Drama"));
        runner.tap("Comedy");
        assertTrue(runner.runUntil(() -> server.received.stream().anyMatch(c -> c.type() == 3 && c.subtype() == 10
                && "show".equals(c.str("type")) && String.valueOf(c.str("filter")).contains("genre.id == 1")), 10000));
    }
}
