package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;


import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hall's alarm system: the program widget's popup arms the perimeter (a wrong PIN is refused
 * with its text, an empty one is not sent), the state widget follows the program, and the alarm
 * programs panel turns programs off and on with the PIN its settings ask for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmsTest extends WithServerTest {
    private static final String SYSTEM = "5e1a0000-0000-4000-8000-0000000000a1";

    /** The hall, with its security panel. */
    static AppRunner inTheHall(AppRunner runner) {
        inArea(runner, "Hall");
        assertTrue("the hall was not reached", runner.runUntil(() -> runner.shows("Security", "Alarm programs"), 60000));
        return runner;
    }

    /** The popup window on top, once it shows the text. */
    static View popup(AppRunner runner, String text) {
        assertTrue("no popup with " + text, runner.runUntil(() -> AppRunner.find(top(), text) != null, 10000));
        return top();
    }

    private static View top() {
        List<View> windows = AppRunner.windows();
        return windows.get(windows.size() - 1);
    }

    private JSONObject program(int id) throws Exception {
        List<?> programs = (List<?>) server.alarmSystem(SYSTEM).get("programs");
        return new JSONObject((java.util.Map<?, ?>) programs.get(id - 1));
    }

    @Test
    public void programsArmWithTheirPinAndTheStateFollows() throws Exception {
        AppRunner runner = inTheHall(started());
        assertTrue(runner.runUntil(() -> runner.images().contains("/alarm-ready.png"), 10000));

        // the program's popup offers arm, partial and immediate, as its states allow
        runner.tapIcon("/program-ready.png");
        View popup = popup(runner, "Perimeter");
        assertTrue(AppRunner.texts(popup).containsAll(List.of("Activate", "House alarm", "Arm", "Partial", "Immediate")));
        assertFalse(AppRunner.texts(popup).contains("Disarm"));
        // no PIN: nothing is sent
        int sent = server.received.size();
        AppRunner.find(popup, "Arm").performClick();
        runner.run(500);
        assertFalse(server.received.subList(sent, server.received.size()).stream().anyMatch(c -> c.type() == 19 && c.subtype() == 5));
        // a wrong PIN: the server's error shows as its text
        AppRunner.first(popup, EditText.class).setText("1111");
        AppRunner.find(popup, "Arm").performClick();
        View error = popup(runner, "Wrong PIN");
        assertTrue(AppRunner.texts(error).contains("Activation failed"));
        AppRunner.find(error, "OK").performClick();
        assertFalse(program(1).getBoolean("active"));

        // the right PIN arms the perimeter partially; the state widget follows
        runner.tapIcon("/program-ready.png");
        popup = popup(runner, "Partial");
        AppRunner.first(popup, EditText.class).setText("2468");
        AppRunner.find(popup, "Partial").performClick();
        assertTrue(runner.runUntil(() -> runner.images().contains("/alarm-partial.png"), 10000));
        assertTrue(program(1).getBoolean("active") && program(1).getBoolean("partial"));
        runner.run(1000);
        AppRunner.find(popup(runner, "Activated"), "OK").performClick();

        // another client disarms it; the push brings the state widget back to ready
        otherClient("cmd_type:19|subcmd_type:5|id:" + SYSTEM + "|program_id:1|status:0|password:2468");
        assertTrue(runner.runUntil(() -> runner.images().contains("/alarm-ready.png"), 10000));

        // the programs panel, whose settings ask for a PIN, lists both programs
        runner.tap("Alarm programs");
        assertTrue(runner.shows("Perimeter", "Activate", "Night zone", "Deactivate"));
        runner.tap("Night zone");
        AppRunner.first(runner.row("Night zone"), EditText.class).setText("2468");
        runner.tap("Deactivate");
        AppRunner.find(popup(runner, "Deactivated"), "OK").performClick();
        assertFalse(program(2).getBoolean("active"));
        assertTrue(runner.runUntil(() -> !AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Deactivate"), 10000));
        // a wrong PIN leaves the perimeter off
        runner.tap("Perimeter");
        AppRunner.first(runner.row("Perimeter"), EditText.class).setText("1357");
        AppRunner.first(runner.row("Perimeter"), android.widget.Button.class).performClick();
        assertTrue(AppRunner.texts(popup(runner, "Activation failed")).contains("Information"));
        assertFalse(program(1).getBoolean("active"));
    }

}
