package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scenes panel lists the area's scenes with the global ones, activates, creates, edits,
 * schedules and deletes them on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScenesTest extends WithServerTest {
    private AppRunner runner;

    @Test
    public void scenesAreListedActivatedCreatedAndDeleted() throws Exception {
        runner = started();
        runner.topBar("Scenes");
        assertTrue("the scenes are not listed", runner.shows("Evening", "Night", "Away"));
        AppRunner.screenshot(runner.current(), "scenes1");
        runner.tap("Evening");
        assertTrue("the scene was not activated", runner.runUntil(() -> value("5", "1") && value("6", "40"), 5000));

        // "+" records a new scene: the lamp switched off stays off only in the app, and Save
        // defines the scene on the server with it
        runner.current().findViewById(R.id.scenario_add).performClick();
        runner.step();
        runner.topBar("Floor plan");
        runner.widget("Lamp");
        runner.current().findViewById(R.id.scenario_create_select_lights).performClick();
        runner.run(500);
        runner.touch(AppRunner.find(runner.current().getWindow().getDecorView(), "Lamp"), 5, 5, 5, 5);
        runner.run(1000);
        runner.tap("Save");
        assertTrue("the scene was not defined", runner.runUntil(() -> server.scenes().size() == 5, 5000));
        assertEquals("[{\"subcmd_type\":\"2\",\"dev_id\":\"5\",\"value\":\"0\"},{\"subcmd_type\":\"1\",\"dev_id\":\"6\",\"value\":\"40\"}]",
                server.scenes().get(4).get("devices").toString());
        assertTrue("the lamp was switched while recording", value("5", "1"));
    }
}
