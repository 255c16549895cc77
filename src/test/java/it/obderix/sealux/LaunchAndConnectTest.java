package it.obderix.sealux;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import it.obderix.sealux.activities.PanelsActivity;
import it.obderix.sealux.activities.server.ConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start: the app connects to the stand-in server and shows the home panel of the sample
 * installation. Each screen reached is written under target/screens with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchAndConnectTest extends WithServerTest {
    @Test
    public void theAppConnectsAndShowsTheHomePanelWithItsWidgets() throws Exception {
        AppRunner runner = registeredDevice();
        Activity connect = runner.launch();
        assertTrue(connect instanceof ConnectActivity);
        AppRunner.screenshot(connect, "1-connect");

        PanelsActivity panels = runner.runUntilActivity(PanelsActivity.class, 30000);
        assertNotNull("PanelsActivity was not reached", panels);
        // the home panel is the visible panel of highest home.priority: area.Home, with its three widgets
        assertTrue(runner.runUntil(() -> AppRunner.texts(panels.getWindow().getDecorView())
                .containsAll(Arrays.asList("Living", "Home", "Lamp", "Dimmer", "Curtain")), 15000));
        AppRunner.screenshot(panels, "2-panels");
    }
}
