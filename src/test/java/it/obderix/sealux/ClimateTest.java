package it.obderix.sealux;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.SeekBar;

import it.obderix.arca.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fancoil: its power button, its mode buttons (one of a group turns the others off, and
 * power, speed and setpoint stay), and the temperature and speed sliders command the device, and
 * its room temperature follows the server; the extended fancoil shows the chrono state of the BMS
 * console, and its presets, fan speeds, season, humidity, power button and
 * setpoint steps command it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClimateTest extends WithServerTest {
    private AppRunner runner;

    private String state(String devId, String key) {
        return server.device(devId).str(key);
    }

    /** Whether the device's mode list holds this flag. */
    private boolean has(String devId, String flag) {
        String mode = state(devId, "mode");
        return mode != null && Arrays.asList(mode.split(";")).contains(flag);
    }

    private java.util.List<String> flags(String devId) {
        return Arrays.asList(state(devId, "workingFlags").split(";"));
    }

    /** Pages the extended fancoil's selection list to the entry, and presses it. */
    private void select(String label) {
        for (int i = 0; AppRunner.find(runner.widget("Climate"), label) == null && i < 8; i++) {
            android.support.v7.widget.RecyclerView selections = runner.widget("Climate").findViewById(R.id.ui2_fancoilext_selections);
            selections.scrollToPosition(i % 2 == 0 ? selections.getAdapter().getItemCount() - 1 : 0);
            runner.step();
        }
        runner.press(runner.widget("Climate"), label);
    }

    private View fancoil() {
        return runner.widget("Fancoil");
    }

    private void slide(int id, float fraction) {
        SeekBar bar = fancoil().findViewById(id);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        runner.touch(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    @Test
    public void theFancoilsButtonsAndSlidersCommandIt() throws Exception {
        runner = started();
        runner.topBar("Devices");
        assertTrue(runner.runUntil(() -> fancoil().findViewWithTag("heating") != null
                && ((Checkable) fancoil().findViewWithTag("heating")).isChecked(), 10000));
        assertTrue(runner.shows("19.5°", "21.0°"));

        // a mode press keeps the power flag, the fan speed and the setpoint; the list settles
        // (it binds its rows again) before the user's first tap
        runner.run(2000);
        runner.touch(fancoil().findViewWithTag("fan_auto"), 1, 1, 1, 1);
        assertTrue("fan_auto lost power, speed or setpoint: " + server.device("23"), runner.runUntil(() -> has("23", "fan_auto")
                && has("23", "on") && has("23", "heating") && "1".equals(state("23", "valueSpeed")) && Float.parseFloat(state("23", "valueTemp")) == 21f, 5000));
        runner.touch(fancoil().findViewWithTag("power"), 1, 1, 1, 1);
        assertTrue("power did not switch it off", runner.runUntil(() -> has("23", "off") && !has("23", "on"), 5000));
        // cooling excludes heating and dehumidifying
        runner.touch(fancoil().findViewWithTag("cooling"), 1, 1, 1, 1);
        assertTrue("cooling did not replace heating", runner.runUntil(() -> has("23", "cooling") && !has("23", "heating") && !has("23", "dehum") && has("23", "off"), 5000));

        slide(R.id.fan_temp_seek_bar, 0.5f);
        assertTrue("the setpoint slider did not set 22°", runner.runUntil(() -> Float.parseFloat(state("23", "valueTemp")) == 22f, 5000));
        slide(R.id.fan_seek_bar, 1f);
        assertTrue("the speed slider did not set the top speed", runner.runUntil(() -> "3".equals(state("23", "valueSpeed")), 5000));
        // the room temperature follows the server
        otherClient("cmd_type:2|subcmd_type:5|dev_id:23|envTemp:17.5");
        assertTrue(runner.shows("17.5°"));

        // the extended fancoil: power off and on again, and the setpoint one step up
        android.support.v7.widget.RecyclerView list = runner.current().findViewById(R.id.fragment_container).findViewById(R.id.omolist_recycler_view);
        list.scrollToPosition(5);
        assertTrue(runner.shows("Climate", "21.0°", "20.0°"));
        // its chrono rule is active at the BMS console: the preset shows as Auto, not Comfort
        assertTrue("the chrono state did not come from the console", runner.shows("Auto"));
        // the preset list, and a preset chosen in it
        runner.press(runner.widget("Climate"), "Preset");
        assertTrue(runner.shows("Comfort", "Economy"));
        runner.press(runner.widget("Climate"), "Economy");
        assertTrue("the preset was not sent", runner.runUntil(() -> "2".equals(state("24", "hvacMode")), 5000));
        runner.run(2500);
        runner.widget("Climate").findViewById(R.id.ui2_fancoilext_powerstate).performClick();
        assertTrue("the unit was not switched off", runner.runUntil(() -> !flags("24").contains("on_off") && flags("24").contains("chrono"), 5000));
        runner.run(2500);
        runner.widget("Climate").findViewById(R.id.ui2_fancoilext_powerstate).performClick();
        assertTrue("the unit was not switched on", runner.runUntil(() -> flags("24").contains("on_off"), 5000));
        runner.widget("Climate").findViewById(R.id.ui2_fancoilext_plus).performClick();
        assertTrue("the setpoint did not rise by its step", runner.runUntil(() -> "21.5".equals(state("24", "valueTemp")), 5000));
        assertTrue(runner.shows("21.5°"));
        // the fan page, on the next page of the selection list: a speed chosen in it
        select("Fan");
        runner.run(500);
        runner.press(runner.widget("Climate"), "Fan 3");
        assertTrue("the fan speed was not sent", runner.runUntil(() -> "3".equals(state("24", "valueSpeed")), 5000));
        runner.run(2500);
        // the season entry shows heating; cooling chosen in its list reaches the device
        select("Heating");
        assertTrue(runner.shows("Cooling"));
        runner.press(runner.widget("Climate"), "Cooling");
        assertTrue("cooling was not sent", runner.runUntil(() -> flags("24").contains("cooling"), 5000));
        runner.run(2500);
        // the humidity view: its plus raises the humidity setpoint by its step
        runner.run(2500);
        select("Humidification");
        runner.widget("Climate").findViewById(R.id.ui2_fancoilext_plus).performClick();
        assertTrue("the humidity did not rise by its step", runner.runUntil(() -> state("24", "valueHum") != null
                && Float.parseFloat(state("24", "valueHum")) == 55f, 5000));
    }
}
