/*
 * Runs one long test of a panel's AV widgets against the test server and checks both directions.
 * Taps, slides and holds must change the server's record for terminal 4 and its zone 1. Changes
 * made by another client must come back into the widgets through the app's polling. The helpers
 * read that record, count absolute-volume polls, check which icons show and whether a source is
 * lit, and find panel views outside the bottom bar. The steps build on each other: later checks
 * assume the volume, source, power and track left by earlier ones.
 */
package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The AV widgets of a panel send their commands to the terminal of the area, and follow its
 * state as the app polls it: power, now playing, mute, volume, source, shuffle and repeat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvWidgetsTest extends WithServerTest {
    /**
     * Set at the start of the test; every helper reads it, so none of them may run before
     * started() returns.
     */
    private AppRunner runner;

    @Test
    public void theAvWidgetsDriveTheTerminalAndFollowItsState() throws Exception {
        runner = started();
        runner.topBar("AV");
        // the terminal plays at 30 % (-56 dB) from the radio, unmuted
        assertTrue(runner.shows("-56.0 dB"));
        // Exactly one source button must be lit at the start: Radio on, Disc off.
        assertTrue("the radio source is not lit", runner.runUntil(() -> lit("Radio") && !lit("Disc"), 5000));
        // Each path must appear among the icons the runner reports as shown.
        assertTrue(runner.runUntil(() -> images("/power-on.png", "/now-playing.png", "/unmuted.png", "/shuffle-off.png", "/repeat-off.png"), 5000));

        runner.tapIcon("/unmuted.png");
        assertTrue("the mute did not reach the terminal", runner.runUntil(() -> "on".equals(zone("mute")) && images("/muted.png"), 5000));
        // This change comes from another client, so the app only sees it through its poll; the
        // wait below covers at least one poll.
        otherClient("cmd_type:7|subcmd_type:2|avtid:4|zoneid:1|mute:off");
        assertTrue("the poll did not show the unmute", runner.runUntil(() -> images("/unmuted.png"), 5000));

        SeekBar volume = (SeekBar) outsideBottomBar(R.id.widget_seek_bar);
        // This is the middle of the track, inside the paddings. For example, width 200 with
        // paddings of 10 gives x = 10 + 0.5 × 180 = 100, which should set volume 50.
        float x = volume.getPaddingLeft() + 0.5f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight());
        // A down and an up at the same point act as a tap on the track.
        runner.touch(volume, x, volume.getHeight() / 2f, x, volume.getHeight() / 2f);
        assertTrue("the volume was not set", runner.runUntil(() -> "50".equals(zone("vol")), 5000));
        // Both readings shown here, 30 → -56.0 dB and 50 → -40.0 dB, fit dB = 0.8 × vol − 80.
        assertTrue("the dB display did not follow", runner.shows("-40.0 dB"));

        View up = outsideBottomBar(R.id.simple_volume_up);
        // The press on + is held for a second; release() then sends the ACTION_UP that ends it.
        runner.touch(up, 1, 1);
        runner.run(1000);
        release(up);
        runner.run(1000);
        String held = zone("vol");
        // Starting from 50, a value above 52 means at least three steps, so the hold must have
        // repeated.
        assertTrue("holding + did not repeat: " + held, Integer.parseInt(held) > 52);
        runner.run(1000);
        // Another second after the release must leave the volume unchanged.
        assertEquals("the volume went on rising after the release", held, zone("vol"));

        runner.press(runner.widget("Disc"), "Disc");
        // The disc source is input "2" on the zone, and the lit state must move from Radio to
        // Disc.
        assertTrue("the disc source is not lit", runner.runUntil(() -> "2".equals(zone("input")) && lit("Disc") && !lit("Radio"), 5000));

        runner.tapIcon("/shuffle-off.png");
        runner.tapIcon("/repeat-off.png");
        // One tap each turns shuffle on and moves repeat from off to repeat-track.
        assertTrue(runner.runUntil(() -> images("/shuffle-on.png", "/repeat-track.png"), 5000));

        // the paused track plays on, and next plays the following one; then, paused, the movie
        runner.tapIcon("/now-playing.png");
        assertTrue("the now-playing popup does not show the track", runner.runUntil(() -> AppRunner.windowTexts().contains("Morning Tide"), 5000));
        // The popup is taken as the newest window.
        View popup = AppRunner.windows().get(AppRunner.windows().size() - 1);
        // The track starts out paused, so this pause button toggles it back to playing.
        popup.findViewById(R.id.avPause).performClick();
        assertTrue(runner.runUntil(() -> "playing".equals(terminal("status")), 5000));
        popup.findViewById(R.id.avNext).performClick();
        assertTrue("next did not play the next track", runner.runUntil(() -> AppRunner.windowTexts().contains("Salt Road"), 5000));
        popup.findViewById(R.id.avPause).performClick();
        popup.findViewById(R.id.avNext).performClick();
        // Pausing and then pressing next leaves the terminal paused on item 2.
        assertTrue(runner.runUntil(() -> "paused".equals(terminal("status")) && "2".equals(terminal("playing")), 5000));
        runner.run(500);
        runner.tapIcon("/now-playing.png");
        // With the movie now current, the now-playing icon opens the video popup.
        assertTrue("the video popup does not show the movie", runner.runUntil(() -> AppRunner.windowTexts().contains("The Long Winter"), 5000));
        AppRunner.windows().get(AppRunner.windows().size() - 1).findViewById(R.id.avPause).performClick();
        assertTrue(runner.runUntil(() -> "playing".equals(terminal("status")), 5000));
        // its menu, language and subtitle keys reach the terminal
        View video = AppRunner.windows().get(AppRunner.windows().size() - 1);
        // The three keys are clicked in turn; the check below only needs all three command names,
        // in any order.
        for (int key : new int[] {R.id.avMenu, R.id.avLang, R.id.avShufSubt}) video.findViewById(key).performClick();
        assertTrue(runner.runUntil(() -> server.received.stream().map(c -> c.str("cmd_name")).collect(java.util.stream.Collectors.toList())
                .containsAll(java.util.List.of("iurca_movies_menu", "iurca_movies_lang", "iurca_movies_subt")), 5000));
        // its pad: a swipe to the right and a tap
        View pad = video.findViewById(R.id.av_nowplaying_joystick_gesture);
        // A 200 px horizontal swipe to the right at a fixed height, followed by a tap at a single
        // point.
        runner.touch(pad, 20, 60, 120, 60, 220, 60);
        runner.touch(pad, 60, 60, 60, 60);
        assertTrue(runner.runUntil(() -> server.received.stream().map(c -> c.str("cmd_name")).collect(java.util.stream.Collectors.toList())
                .containsAll(java.util.List.of("iurca_movies_right", "iurca_movies_ok")), 5000));

        runner.press(runner.widget("Amplifier"), "Amplifier");
        assertTrue("the amplifier did not switch off", runner.runUntil(() -> "off".equals(terminal("power")) && images("/power-off.png"), 5000));
        // Switching the amplifier off must also close the open video popup.
        assertTrue("the now-playing popup stayed", runner.runUntil(() -> !AppRunner.windowTexts().contains("The Long Winter"), 5000));
        runner.tapIcon("/power-off.png");
        // Powering on shows a waiting message and opens a link before the TV reports on.
        assertTrue("power on did not wait and link", runner.runUntil(() -> AppRunner.windowTexts().containsAll(java.util.Arrays.asList("Switching the TV on", "Garden lights on a timer")), 5000));
        assertTrue("the TV did not switch on", runner.runUntil(() -> "on".equals(terminal("power")), 5000));

        // the home panel polls no volume, and its bottom bar's buttons drive the terminal
        runner.topBar("Home");
        // The AV panel is left for 2.5 s before the baseline is taken; the count must then stay
        // the same for 4.5 s more.
        runner.run(2500);
        long polls = dbPolls();
        runner.run(4500);
        assertEquals("the dB volume is still polled", polls, dbPolls());
        int before = Integer.parseInt(zone("vol"));
        View down = runner.current().findViewById(R.id.bottom_bar).findViewById(R.id.simple_volume_down);
        // A 100 ms press on the bottom bar's minus, short enough to give a single step:
        // 50-something becomes before − 1.
        runner.touch(down, 1, 1);
        runner.run(100);
        release(down);
        runner.current().findViewById(R.id.bottom_bar).findViewById(R.id.simple_volume_mute).performClick();
        assertTrue("the bottom bar did not turn down and mute: " + zone("vol") + " " + zone("mute"),
                runner.runUntil(() -> String.valueOf(before - 1).equals(zone("vol")) && "on".equals(zone("mute")), 5000));

        // in the settings, the terminal's user logs in with the right password, one with a "!" that
        // must not end the command, then out
        runner.topBar("Settings");
        // The settings screen may not be built yet, so the check waits for the user field and its
        // "Anonymous" text.
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.tv_av_user) != null
                && "Anonymous".equals(((android.widget.TextView) runner.current().findViewById(R.id.tv_av_user)).getText().toString()), 10000));
        avLogin("marco", "wrong");
        runner.run(1000);
        // After the wrong password the terminal still has no logged-in user.
        assertEquals("", terminal("loggeduser"));
        // The "!" in this password must reach the terminal as part of it.
        avLogin("marco", "Music!2024");
        assertTrue("the AV user was not logged in", runner.runUntil(() -> "marco".equals(terminal("loggeduser"))
                && "marco".equals(((android.widget.TextView) runner.current().findViewById(R.id.tv_av_user)).getText().toString()), 5000));
        // Tapping the field again while logged in opens a confirmation; "Yes" logs the user out.
        runner.current().findViewById(R.id.settings_av_client_field).performClick();
        runner.press(AppRunner.windows().get(AppRunner.windows().size() - 1), "Yes");
        assertTrue("the AV user was not logged out", runner.runUntil(() -> "".equals(terminal("loggeduser")), 5000));
    }

    /**
     * Opens the login form, fills both fields, submits, and steps once so the click's work runs.
     */
    private void avLogin(String user, String password) {
        runner.current().findViewById(R.id.settings_av_client_field).performClick();
        ((android.widget.TextView) runner.current().findViewById(R.id.et_av_login)).setText(user);
        ((android.widget.TextView) runner.current().findViewById(R.id.et_av_password)).setText(password);
        runner.current().findViewById(R.id.btn_av_user_login).performClick();
        runner.step();
    }

    /**
     * Sends only an ACTION_UP at (1, 1), the point where touch() pressed, with the current uptime
     * as both down and event time.
     */
    private void release(View button) {
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Counts the server's type 7 commands that carry absolute "True", i.e. the dB volume polls
     * received so far.
     */
    private long dbPolls() {
        return server.received.stream().filter(c -> c.type() == 7 && "True".equals(c.str("absolute"))).count();
    }

    /** What the server holds for the terminal, and for its zone. */
    private String terminal(String key) {
        return server.avTerminal(4).optString(key);
    }

    private String zone(String key) {
        // Reads a key of zone "1" inside the terminal's "zones" object.
        return server.avTerminal(4).optJSONObject("zones").optJSONObject("1").optString(key);
    }

    private boolean images(String... images) {
        String shown = runner.images();
        // Each path must occur followed by a comma in the string runner.images() returns; with no
        // paths the result is true.
        for (String image : images) if (!shown.contains(image + ",")) return false;
        return true;
    }

    /** Whether the source button with this label shows the lit background. */
    private boolean lit(String label) {
        View background = runner.widget(label).findViewById(R.id.backgroundImage);
        // Lit means the background drawable was made from the menutop_ico_no_txt_on mipmap; a
        // missing background counts as unlit.
        return background.getBackground() != null
                && Shadows.shadowOf(background.getBackground()).getCreatedFromResId() == R.mipmap.menutop_ico_no_txt_on;
    }

    /** The panel's view of this id, not the bottom bar's. */
    private View outsideBottomBar(int id) {
        // Depth-first search over the whole window, using the deque as a stack.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(runner.current().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            // The bottom bar is skipped together with its whole subtree, since it holds views with
            // the same ids.
            if (v.getId() == R.id.bottom_bar) continue;
            if (v.getId() == id) return v;
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.push(((android.view.ViewGroup) v).getChildAt(i));
        }
        // No such view outside the bottom bar fails the test.
        throw new AssertionError("no view " + id);
    }
}
