package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import it.obderix.arca.R;
import it.obderix.sealux.views.AngularSensorView;
import it.obderix.sealux.views.LinearSensorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sensors show their value from the snapshot and from pushes, as text, as gauges and as the
 * icon of an alarm system's sensor, and their history as a graph that refreshes; datapoints
 * send a push button's fixed value, toggle a button, follow a slider, and take a typed value
 * that the display checks against its range, while a read-only point offers no input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SensorsAndDatapointsTest extends WithServerTest {
    private AppRunner runner;

    private float percent(Class<? extends View> gauge) {
        View v = AppRunner.first(runner.current().getWindow().getDecorView(), gauge);
        return v == null ? -1 : ReflectionHelpers.<Float>getField(v, "mPercent");
    }

    private java.util.List<Entry> history() {
        LineChart chart = AppRunner.first(runner.current().getWindow().getDecorView(), LineChart.class);
        return chart == null || chart.getData() == null ? java.util.Collections.emptyList() : chart.getData().dataSets.get(0).entries;
    }

    private float lastPoint() {
        java.util.List<Entry> points = history();
        return points.isEmpty() ? -1 : points.get(points.size() - 1).getY();
    }

    /** Types into the popup of the display datapoint and confirms. */
    private void type(String shown, String text) {
        runner.tap(shown);
        assertTrue(runner.runUntil(() -> AppRunner.windowTexts().contains("Set value"), 5000));
        for (View w : AppRunner.windows()) {
            EditText edit = w.findViewById(R.id.dialog_text_edit);
            if (edit != null) {
                edit.setText(text);
                w.findViewById(R.id.dialog_text_ok).performClick();
            }
        }
        runner.step();
    }

    @Test
    public void sensorsFollowTheirValuesAndDatapointsTakeOnlyWhatTheyAllow() throws Exception {
        runner = started();
        runner.topBar("Sensors");
        assertTrue(runner.shows("Temperature 21.5 C", "Bell", "Pump", "20", "1234"));
        assertTrue("the humidity gauge is not at 45%", runner.runUntil(() -> Math.abs(percent(LinearSensorView.class) - 0.45f) < 0.01f, 5000));
        assertTrue("the wind gauge is not at a quarter", runner.runUntil(() -> Math.abs(percent(AngularSensorView.class) - 0.25f) < 0.01f, 5000));
        // the sensors' values change at the server: pushed, and shown
        otherClient("cmd_type:2|subcmd_type:30|dev_id:30|value:23.5");
        otherClient("cmd_type:2|subcmd_type:30|dev_id:32|value:80");
        assertTrue("no pushed temperature", runner.shows("Temperature 23.5 C"));
        assertTrue("no pushed humidity", runner.runUntil(() -> Math.abs(percent(LinearSensorView.class) - 0.8f) < 0.01f, 5000));
        // the LED shows the window's icon for its value
        assertTrue("the window LED is not open", runner.runUntil(() -> runner.images().contains("/window-open.png"), 5000));
        otherClient("cmd_type:2|subcmd_type:30|dev_id:31|value:0");
        assertTrue("the window LED did not close", runner.runUntil(() -> runner.images().contains("/window-closed.png"), 5000));
        // the AI sensor of the alarm system shows its state's icon, and follows its pushes
        assertTrue("the smoke sensor is not quiet", runner.runUntil(() -> runner.images().contains("/smoke-quiet.png"), 5000));
        otherClient("cmd_type:19|subcmd_type:31|dev_id:5e1a0000-0000-4000-8000-000000000034|status:1");
        assertTrue("the smoke sensor did not show its alarm", runner.runUntil(() -> runner.images().contains("/smoke-alarm.png"), 5000));

        // the graph draws the history the server keeps, and its refresh brings the new value
        assertTrue("the graph has no history", runner.runUntil(() -> lastPoint() == 23.5f, 10000));
        assertTrue(history().get(0).getY() == 21.5f);

        runner.tap("Bell");
        assertTrue("the push button did not send its value", runner.runUntil(() -> value("45", "7"), 5000));
        runner.tap("Pump");
        assertTrue("the button did not switch on", runner.runUntil(() -> value("41", "on"), 5000));

        SeekBar level = runner.current().findViewById(R.id.dpoint_seekbar);
        float x = level.getPaddingLeft() + 0.5f * (level.getWidth() - level.getPaddingLeft() - level.getPaddingRight());
        runner.touch(level, x, level.getHeight() / 2f, x, level.getHeight() / 2f);
        assertTrue("the slider did not set the level", runner.runUntil(() -> value("42", "50"), 5000));

        // the angular gauge opens its slider row when tapped; the slider sets the valve
        View gauge = AppRunner.first(runner.current().getWindow().getDecorView(), it.obderix.sealux.views.gauge.GaugeView.class);
        gauge.performClick();
        View valve = gauge;
        while (valve.getId() != R.id.widget_root) valve = (View) valve.getParent();
        SeekBar opening = valve.findViewById(R.id.dpoint_seekbar);
        runner.step();
        assertTrue(opening.isShown());
        float at = opening.getPaddingLeft() + 0.2f * (opening.getWidth() - opening.getPaddingLeft() - opening.getPaddingRight());
        runner.touch(opening, at, opening.getHeight() / 2f, at, opening.getHeight() / 2f);
        assertTrue("the gauge's slider did not set the valve", runner.runUntil(() -> Math.abs(Float.parseFloat(server.device("43").str("value")) - 18f) <= 1f, 5000));

        type("20", "25");
        assertTrue("the typed value was not sent", runner.runUntil(() -> value("44", "25"), 5000));
        // a value outside 10..30 is refused with its message, and nothing is sent
        runner.run(1000);
        type("25", "99");
        assertTrue(runner.runUntil(() -> AppRunner.windowTexts().contains("Invalid value"), 5000));
        assertEquals("25", server.device("44").str("value"));

        // a read-only point opens no input
        runner.tap("1234");
        runner.run(1000);
        assertFalse(AppRunner.windowTexts().contains("Set value"));
    }
}
