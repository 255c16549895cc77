package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import standin.server.HomeServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The media room's library on the legacy stack: audio browsed by genre (searched), artist and
 * album down to an album's songs, which play on the room's terminal; video browsed by year, and by
 * genre to a movie, which plays from where it stopped; the screen switch; in Settings, the room's
 * terminals, one chosen for the library; in a room with no terminal, the library says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvLibraryTest extends WithServerTest {

    /** Whether the library was last asked for this kind of list with this filter. */
    private boolean asked(String type, String condkeys) {
        for (int i = server.received.size() - 1; i >= 0; i--) {
            HomeServer.Cmd c = server.received.get(i);
            if (c.type() == 3 && c.subtype() == 1 || c.type() == 3 && c.subtype() == 2) {
                return type.equals(c.str(c.subtype() == 1 ? "ga_type" : "gv_type")) && condkeys.equals(c.str("condkeys"));
            }
        }
        return false;
    }

    private boolean shown(AppRunner runner, String text) {
        return AppRunner.texts(runner.current().getWindow().getDecorView()).contains(text);
    }

    @Test
    public void audioAndVideoAreBrowsedAndPlayed() throws Exception {
        AppRunner runner = inArea(started(), "Media room");
        // the albums first, then the genres, one genre's albums, an album's songs
        assertTrue(runner.runUntil(() -> shown(runner, "Harbour Songs") && shown(runner, "Dunes"), 60000));
        // the library settles (it loads its first page twice) before the user's first tap
        runner.run(2000);
        // albums that arrive while no page listens, as while the pages are replaced, leave the
        // list free to be asked for again by the page that comes next
        AVGroupHandler albums = ArcaApp.get().getBrowseAVManager().getGroupID(3);
        albums.clear();
        albums.collect();
        assertTrue(runner.runUntil(() -> albums.getDataObjs().size() == 2, 10000));
        assertTrue("the albums stayed busy", runner.runUntil(() -> !albums.isProcessing(), 1000));
        runner.current().findViewById(R.id.button4).performClick();
        assertTrue(runner.shows("Folk", "Jazz"));
        // a search within the list, then cleared
        View genres = AppRunner.find(runner.current().getWindow().getDecorView(), "Folk");
        while (AppRunner.first(genres, EditText.class) == null) genres = (View) genres.getParent();
        EditText search = AppRunner.first(genres, EditText.class);
        search.setText("jaz");
        assertTrue(runner.runUntil(() -> asked("ao_as_stringseq", "*;%jaz%;*;*;*") && !shown(runner, "Folk") && shown(runner, "Jazz"), 10000));
        search.setText("");
        assertTrue(runner.shows("Folk"));
        runner.tap("Folk");
        assertTrue(runner.runUntil(() -> asked("ao_as_albumseq", "*;Folk;*;*;*"), 10000));
        runner.tap("Harbour Songs");
        assertTrue(runner.shows("Morning Tide", "Salt Road"));
        // the album plays on the media room's terminal
        runner.current().findViewById(R.id.avSongsAlbumsPlay).performClick();
        JSONObject tv = server.avTerminal(5);
        assertTrue(runner.runUntil(() -> "playing".equals(tv.optString("status")) && tv.optJSONArray("queue").length() == 2, 10000));
        assertEquals("t1", tv.getJSONArray("queue").getString(0));
        // the songs show their albums; one other than the first, tapped, plays from there on
        runner.current().findViewById(R.id.button1).performClick();
        assertTrue(runner.shows("Desert Wind", "Morning Tide", "Salt Road", "Harbour Songs - The Lanterns", "Dunes - Mirage"));
        runner.tap("Salt Road");
        assertTrue("not the song tapped: " + tv, runner.runUntil(() -> "t2".equals(tv.optJSONArray("queue").optString(0)), 10000));
        // the artists, and one artist's albums
        runner.current().findViewById(R.id.button3).performClick();
        assertTrue(runner.shows("Mirage", "The Lanterns"));
        runner.tap("Mirage");
        assertTrue(runner.runUntil(() -> asked("ao_as_albumseq", "*;*;Mirage;*;*"), 10000));

        // the movies by genre, one movie's detail, played from where it stopped
        runner.tap("Movies");
        assertTrue(runner.shows("Night Train", "The Long Winter"));
        runner.current().findViewById(R.id.button4).performClick();
        assertTrue(runner.shows("Drama", "Thriller"));
        runner.tap("Drama");
        assertTrue(runner.runUntil(() -> asked("vo_as_movieseq", "*;Drama;*;*"), 10000));
        // and by year
        runner.current().findViewById(R.id.button3).performClick();
        assertTrue(runner.shows("2015", "2018"));
        runner.tap("2018");
        assertTrue(runner.runUntil(() -> asked("vo_as_movieseq", "2018;*;*;*"), 10000));
        runner.current().findViewById(R.id.button4).performClick();
        runner.tap("Drama");
        runner.tap("The Long Winter");
        assertTrue(runner.shows("A village waits for spring."));
        runner.current().findViewById(R.id.video_contents_playButton).performClick();
        AppRunner.find(AlarmsTest.popup(runner, "Resume playback here?"), "Yes").performClick();
        assertTrue(runner.runUntil(() -> "m1".equals(tv.optJSONArray("queue").optString(0)) && tv.optInt("currtime") >= 600, 10000));

        // the screen switch
        runner.current().findViewById(R.id.button_screen).performClick();
        assertTrue(runner.runUntil(() -> "off".equals(tv.optString("screen")), 10000));

        // Settings lists the room's terminals, and the bedroom's is chosen
        runner.topBar("Settings");
        assertTrue(runner.shows("Media TV", "Bedroom TV"));
        runner.tap("Bedroom TV");
        // the library's lists are dropped; they are fetched anew, for the terminal chosen
        runner.tap("Reload AV content");
        runner.topBar("Library");
        assertTrue(runner.runUntil(() -> server.received.stream().anyMatch(c -> c.type() == 3 && "6".equals(c.str("term"))), 15000));

        // the kitchen has no AV terminal: its library says so instead of offering what to play
        inArea(runner, "Kitchen");
        assertTrue(runner.shows("Cooker hood"));
        runner.topBar("Library");
        assertTrue(runner.shows("The AV terminal is not configured or not reachable"));
        assertFalse(shown(runner, "Harbour Songs"));
    }
}
