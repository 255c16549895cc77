package it.obderix.sealux;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Changing area: an area action and an area link reconnect to the other area, whose top-level
 * menu panel is shown as a list, or as a map for the panel that names a map-style menu; and the
 * deck and area choosers of Settings, which mark the current area alone, the first one included,
 * and lead to the hall and out of it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AreaTest extends WithServerTest {
    @Test
    public void areasChangeByActionLinkAndChoosersWithTheirTopLevelMenus() throws Exception {
        AppRunner runner = started();
        runner.tap("Map");
        runner.tap("Kitchen");
        assertTrue("the area action did not reach the kitchen", runner.runUntil(() -> runner.shows("Cooker hood", "Cooking", "Pantry"), 60000));

        // the kitchen's top_level_menu panel is a list; the pantry names a map-style menu
        runner.tap("Pantry");
        assertTrue(runner.shows("Shelves", "Back to cooking"));
        assertFalse(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Cooking"));
        runner.tap("Back to cooking");
        assertTrue(runner.shows("Cooker hood", "Cooking"));

        // an area link goes back to the living room
        runner.tap("Living");
        assertTrue("the area link did not reach the living room", runner.runUntil(() -> runner.shows("Lamp", "Curtain"), 60000));
        runner.run(2000);

        // Settings, further along the generated top bar, then its area row: the deck chooser, then
        // the area chooser with the living room, the first area, marked as the current one
        runner.topBar("Settings");
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.settings_area) != null, 10000));
        runner.current().findViewById(R.id.settings_area).performClick();
        runner.tap("House");
        assertTrue(runner.shows("Living", "Kitchen"));
        View living = AppRunner.find(runner.current().findViewById(R.id.fragment_container), "Living");
        while (!(living.getParent() instanceof RecyclerView)) living = (View) living.getParent();
        assertTrue("the current area is not marked", living.isSelected());

        assertTrue("another area is marked", marksOnly(runner, "Living"));

        runner.tap("Hall");
        assertTrue("the area chooser did not reach the hall", runner.runUntil(() -> runner.shows("Security", "Alarm programs"), 60000));
        // the hall is left by its own chooser, which marks the hall alone
        runner.topBar("Settings");
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.settings_area) != null, 10000));
        runner.current().findViewById(R.id.settings_area).performClick();
        runner.tap("House");
        assertTrue(runner.shows("Living", "Hall"));
        runner.run(2000);
        assertTrue("not the hall alone is marked", marksOnly(runner, "Hall"));
        runner.tap("Kitchen");
        assertTrue("the area chooser did not reach the kitchen", runner.runUntil(() -> runner.shows("Cooker hood"), 60000));
    }

    /** Whether the area chooser marks the row of the current area, and no other. */
    private static boolean marksOnly(AppRunner runner, String current) {
        RecyclerView rows = AppRunner.first(runner.current().findViewById(R.id.fragment_container), RecyclerView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).isSelected() != AppRunner.texts(rows.getChildAt(i)).contains(current)) return false;
        }
        return true;
    }
}
