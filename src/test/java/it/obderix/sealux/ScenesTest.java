package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The scenes panel lists the area's scenes with the global ones, activates, creates (at a
 * position), edits, schedules and deletes them on the server; an activate-only area records none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScenesTest extends WithServerTest {
    private AppRunner runner;

    @Test
    public void scenesAreListedActivatedRecordedEditedScheduledAndDeleted() throws Exception {
        runner = started();
        runner.topBar("Scenes");
        assertTrue("the scenes are not listed", runner.shows("Evening", "Night", "Away"));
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
        // the living room may place its scenes: position 5, picked in the name popup
        runner.current().findViewById(R.id.scenario_create_position).performClick();
        runner.step();
        View place = AppRunner.windows().get(AppRunner.windows().size() - 1);
        place.findViewById(R.id.dialog_position).performClick();
        runner.step();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        place.findViewById(R.id.dialog_text_ok).performClick();
        runner.tap("Save");
        assertTrue("the scene was not defined", runner.runUntil(() -> server.scenes().size() == 5, 5000));
        assertEquals(5, server.scenes().get(4).optInt("pos"));
        runner.topBar("Services");
        assertTrue("the scene widget at position 5 does not show it: " + ArcaApp.get().getSceneManager().getScenes(), runner.shows("New scene"));
        assertEquals("[{\"subcmd_type\":\"2\",\"dev_id\":\"5\",\"value\":\"0\"},{\"subcmd_type\":\"1\",\"dev_id\":\"6\",\"value\":\"40\"}]",
                server.scenes().get(4).get("devices").toString());
        assertTrue("the lamp was switched while recording", value("5", "1"));

        // in edit mode a row's delete opens its swipe, whose Delete removes the scene
        runner.topBar("Scenes");
        assertTrue(runner.shows("New scene"));
        runner.tap("Edit");
        row("New scene").findViewById(R.id.scene_delete_btn).performClick();
        row("New scene").findViewById(R.id.delete_button).performClick();
        assertTrue("the scene was not deleted", runner.runUntil(() -> server.scenes().size() == 4
                && !AppRunner.texts(runner.current().getWindow().getDecorView()).contains("New scene"), 5000));

        // a row's edit loads the scene's devices; renamed through the name popup and saved, the
        // scene is modified on the server
        row("Night").findViewById(R.id.scene_edit_btn).performClick();
        runner.step();
        View name = runner.current().findViewById(R.id.scenario_create_change_name);
        assertEquals("Night", ((android.widget.TextView) name).getText().toString());
        name.performClick();
        runner.step();
        View popup = AppRunner.windows().get(AppRunner.windows().size() - 1);
        ((android.widget.EditText) popup.findViewById(R.id.dialog_text_edit)).setText("Late night");
        popup.findViewById(R.id.dialog_text_ok).performClick();
        runner.tap("Save");
        assertTrue("the scene was not modified", runner.runUntil(() -> "Late night".equals(server.scenes().get(1).optString("name")), 5000));

        // the calendar: weekly on Monday and Wednesday at the time chosen, set and deleted
        runner.tap("Done");
        runner.step();
        View evening = row("Evening");
        evening.findViewById(R.id.scene_calendar_edit).performClick();
        evening.findViewById(R.id.scenario_item_repeat_weekly).performClick();
        evening.findViewById(R.id.scenario_week_day_1).performClick();
        evening.findViewById(R.id.scenario_week_day_3).performClick();
        evening.findViewById(R.id.scenario_item_date).performClick();
        runner.step();
        View time = AppRunner.windows().get(AppRunner.windows().size() - 1);
        android.widget.TimePicker picker = time.findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(30);
        time.findViewById(R.id.dialog_text_ok).performClick();
        evening.findViewById(R.id.scenario_calendar_set).performClick();
        runner.run(1000);
        assertTrue("the calendar was not set", runner.runUntil(() -> server.calendarRules().containsKey("scenario-calendar-1"), 5000));
        assertEquals("scenario;second;type;area;hour;minute;day_of_week 1;0;scenario-calendar;1;7;30;1,3",
                server.calendarRules().get("scenario-calendar-1").str("metakeys") + " " + server.calendarRules().get("scenario-calendar-1").str("metavalues"));
        // the panel asks for the server time once a minute, so a minute that has just begun shows at its next request
        assertTrue("the server time is not shown", runner.runUntil(() -> AppRunner.texts(runner.current().getWindow().getDecorView())
                .contains(runner.current().getString(R.string.scenarios_server_time_are_not_sync,
                        new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()))), 65000));
        row("Evening").findViewById(R.id.scenario_calendar_delete).performClick();
        assertTrue("the calendar was not deleted", runner.runUntil(() -> server.calendarRules().isEmpty(), 5000));

        // leaving a recording with Exit keeps nothing, and the panels show the real states again
        runner.current().findViewById(R.id.scenario_add).performClick();
        runner.topBar("Floor plan");
        runner.widget("Lamp");
        runner.touch(AppRunner.find(runner.current().getWindow().getDecorView(), "Lamp"), 5, 5, 5, 5);
        runner.run(500);
        long snapshots = server.received.stream().filter(c -> c.type() == 2 && c.subtype() == 0).count();
        runner.tap("Exit");
        assertTrue("no snapshot after the exit", runner.runUntil(() -> server.received.stream().filter(c -> c.type() == 2 && c.subtype() == 0).count() > snapshots, 5000));
        runner.run(500);
        assertEquals(4, server.scenes().size());
        assertEquals(1, ((it.obderix.sealux.objects.Light) ObjectStore.get().getObjectById(it.obderix.sealux.objects.Light.class, 5)).getValue());

        // the list panel's footer records a scene: its lights come checked, a row's check leaves
        // the spot out, and the lamp goes in switched off
        runner.topBar("Lights");
        runner.tap("Save the scene");
        android.support.v7.widget.RecyclerView rows = runner.current().findViewById(R.id.omolist_recycler_view);
        assertTrue(runner.runUntil(() -> !rows.hasPendingAdapterUpdates(), 5000));
        assertEquals(View.VISIBLE, row("Lamp").findViewById(R.id.btn_check_item).getVisibility());
        row("Spot").findViewById(R.id.btn_check_item).performClick();
        assertTrue(runner.runUntil(() -> !rows.hasPendingAdapterUpdates(), 5000));
        // the rows are bound again while the list settles: the press is repeated on the row shown
        for (int i = 0; i < 10 && !runner.widget("Lamp").findViewById(R.id.light_popup_off).isSelected(); i++) {
            runner.press(runner.widget("Lamp"), "Off");
            runner.run(300);
        }
        assertTrue(runner.widget("Lamp").findViewById(R.id.light_popup_off).isSelected());
        runner.tap("Save");
        assertTrue("the list's scene was not defined", runner.runUntil(() -> server.scenes().size() == 5, 5000));
        assertEquals("[{\"subcmd_type\":\"2\",\"dev_id\":\"5\",\"value\":\"0\"}]", server.scenes().get(4).get("devices").toString());
        // the scene widget activates the scene at its position; the new-scene widget records one
        otherClient("cmd_type:2|subcmd_type:2|dev_id:9|value:1");
        runner.topBar("Services");
        runner.tap("Away");
        assertTrue("the scene widget did not activate its scene", runner.runUntil(() -> value("9", "0"), 5000));
        runner.tap("Record a scene");
        assertTrue("the new-scene widget did not start a recording", runner.shows("New scene", "Save", "Exit"));
        runner.tap("Exit");

        // the kitchen may only activate its scenes and the global ones
        runner.topBar("Floor plan");
        runner.tap("Kitchen");
        assertTrue(runner.runUntil(() -> runner.current() != null && AppRunner.find(runner.current().getWindow().getDecorView(), "Cooking") != null, 30000));
        // its list records no scene
        assertTrue(runner.shows("Cooker hood"));
        assertFalse(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Save the scene"));
        runner.topBar("Scenes");
        assertTrue(runner.shows("Breakfast", "Away"));
        assertEquals(View.GONE, runner.current().findViewById(R.id.scenario_add).getVisibility());
        assertEquals(View.GONE, runner.current().findViewById(R.id.scenario_edit).getVisibility());
        runner.tap("Breakfast");
        assertTrue("the kitchen scene was not activated", runner.runUntil(() -> value("9", "1"), 5000));
    }

    /** The row of the scene list that shows this scene. */
    private View row(String name) {
        assertTrue("no scene " + name, runner.shows(name));
        return runner.row(name);
    }
}
