package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import it.obderix.arca.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The media room's playlists (legacy stack): the public and personal ones listed; a new one named,
 * filled with a song and all songs; renamed, a track removed and one dragged while editing;
 * published; and a playlist deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvPlaylistsTest extends WithServerTest {

    private JSONObject playlist(String desc) {
        for (JSONObject p : server.playlists()) if (desc.equals(p.optString("desc"))) return p;
        return null;
    }

    /** The playlist's tracks on the server, -1 for none of that name. */
    private int tracks(String desc) {
        return playlist(desc) == null ? -1 : playlist(desc).optJSONArray("tracks").length();
    }

    /** The swipeable row that shows the text. */
    private static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == R.id.swipe_layout && AppRunner.texts(view).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void name(AppRunner runner, String name) {
        View popup = AlarmsTest.popup(runner, "Done");
        AppRunner.first(popup, EditText.class).setText(name);
        AppRunner.find(popup, "Done").performClick();
    }

    @Test
    public void playlistsAreCreatedFilledEditedPublishedAndDeleted() throws Exception {
        AppRunner runner = inArea(started(), "Media room");
        assertTrue(runner.runUntil(() -> runner.shows("Harbour Songs"), 60000));
        // the library settles (it loads its first page twice) before the user's first tap
        runner.run(2000);
        runner.current().findViewById(R.id.button_playlist).performClick();
        assertTrue(runner.shows("Party mix", "Quiet evening"));

        // a new playlist, then a song and all songs added
        runner.current().findViewById(R.id.button4).performClick();
        name(runner, "Road trip");
        assertTrue(runner.shows("Add all", "Desert Wind"));
        runner.tap("Desert Wind");
        runner.tap("Add all");
        runner.tap("Done");
        assertTrue(runner.runUntil(() -> tracks("Road trip") == 4, 10000));
        assertEquals("t3", playlist("Road trip").getJSONArray("tracks").getString(0));
        assertEquals("5", playlist("Road trip").getString("pterm"));
        // its creation date, given by the server in milliseconds, is this year's
        String created = "created on " + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "/";
        assertTrue(runner.runUntil(() -> row(runner.current().getWindow().getDecorView(), "Road trip") != null
                && AppRunner.texts(row(runner.current().getWindow().getDecorView(), "Road trip")).toString().contains(created), 10000));

        // edited: renamed, its first track removed
        runner.tap("Road trip");
        assertTrue(runner.runUntil(() -> row(runner.current().getWindow().getDecorView(), "Morning Tide") != null, 10000));
        // its second track, tapped, plays the playlist from there
        View tracks = (View) row(runner.current().getWindow().getDecorView(), "Morning Tide").getParent().getParent();
        ((ViewGroup) tracks).getChildAt(1).findViewById(R.id.item_foreground_container).performClick();
        JSONObject tv = server.avTerminal(5);
        assertTrue("the playlist did not play from its second track: " + tv, runner.runUntil(() -> tv.optJSONArray("queue") != null
                && tv.optJSONArray("queue").length() == 4 && tv.optInt("playing") == 1 && "playing".equals(tv.optString("status")), 10000));
        runner.current().findViewById(R.id.button4).performClick();
        runner.current().findViewById(R.id.button1).performClick();
        name(runner, "Long drive");
        assertTrue(runner.runUntil(() -> playlist("Long drive") != null, 10000));
        View salt = row(runner.current().getWindow().getDecorView(), "Salt Road");
        salt.findViewById(R.id.tv_delete).performClick();
        salt.findViewById(R.id.delete_button).performClick();
        assertTrue(runner.runUntil(() -> tracks("Long drive") == 3, 10000));
        assertEquals("[\"t3\",\"t1\",\"t3\"]", playlist("Long drive").getJSONArray("tracks").toString());
        // reordered: a song dragged by its handle below the next goes to the end of the playlist
        View first = ((ViewGroup) row(runner.current().getWindow().getDecorView(), "Morning Tide").getParent().getParent()).getChildAt(0);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) first.getParent();
        View handle = first.findViewById(R.id.handle);
        int[] h = new int[2], l = new int[2];
        handle.getLocationInWindow(h);
        list.getLocationInWindow(l);
        float x = h[0] - l[0] + handle.getWidth() / 2f, y = h[1] - l[1] + handle.getHeight() / 2f, height = first.getHeight();
        int moves = server.received.size();
        runner.stroke(list, 100, x, y, x, y + height * 0.3f, x, y + height * 0.6f, x, y + height * 0.9f, x, y + height * 1.2f, x, y + height * 1.2f);
        assertTrue(runner.runUntil(() -> server.received.subList(moves, server.received.size()).stream().anyMatch(c -> c.type() == 10 && c.subtype() == 6), 10000));
        String moved = server.received.subList(moves, server.received.size()).stream().filter(c -> c.type() == 10 && c.subtype() == 6).findFirst().get().str("tracks");
        assertTrue(runner.runUntil(() -> tracks("Long drive") == 3 && moved.equals(playlist("Long drive").optJSONArray("tracks").optString(2)), 10000));
        runner.current().findViewById(R.id.button4).performClick();

        // published
        runner.current().findViewById(R.id.button1).performClick();
        AppRunner.find(AlarmsTest.popup(runner, "Publish this playlist?"), "Publish").performClick();
        JSONObject longDrive = playlist("Long drive");
        assertTrue(runner.runUntil(() -> "*".equals(longDrive.optString("pterm")), 10000));

        // another deleted from the list, reached back
        runner.current().findViewById(R.id.button_back).performClick();
        assertTrue(runner.shows("Quiet evening"));
        runner.current().findViewById(R.id.button1).performClick();
        View quiet = row(runner.current().getWindow().getDecorView(), "Quiet evening");
        View delete = AppRunner.find(quiet, "Delete");
        delete.performClick();
        // a second tap before the list is drawn again deletes nothing more
        delete.performClick();
        assertTrue(runner.runUntil(() -> playlist("Quiet evening") == null, 10000));
    }
}
