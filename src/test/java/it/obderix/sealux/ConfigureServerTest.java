/*
 * Takes the app from the connect screen to setup, types a server address there, and waits for a
 * connected panel. It then checks that a chosen area survives a reconnection. The runner starts
 * pointed at a port from AppRunner.freePort(), not the test server's text port, so the panel only
 * appears after setup stores server.getTextPort(). enter() types the text and presses Enter, and
 * shows() counts only once the panels screen is current.
 */
package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.activities.PanelsActivity;
import it.obderix.sealux.activities.server.SetupActivity;
import it.obderix.sealux.events.ChangeAreaEvent;
import it.obderix.sealux.storage.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * The connect screen's back button opens the setup screen; host[:port] and Enter store the server
 * and reconnect, bad text is refused, and remember-area keeps the chosen area.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureServerTest extends WithServerTest {
    private static void enter(EditText field, String text) {
        field.setText(text);
        // Only a key-down Enter is sent; the field acts on that alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static boolean shows(AppRunner runner, String text) {
        // The check is limited to the panels screen so that texts on the connect or setup screens
        // never match.
        return runner.current() instanceof PanelsActivity
                && AppRunner.texts(runner.current().getWindow().getDecorView()).contains(text);
    }

    @Test
    public void theSetupScreenStoresTheServerAndReconnects() throws Exception {
        AppRunner runner = new AppRunner("5e1a0c0ffee00001").server("127.0.0.1", AppRunner.freePort());
        Activity connect = runner.launch();
        View back = connect.findViewById(R.id.btn_back);
        // The back button on the connect screen can take up to 30 s to become visible.
        assertTrue(runner.runUntil(() -> back.getVisibility() == View.VISIBLE, 30000));
        back.performClick();
        SetupActivity setup = runner.runUntilActivity(SetupActivity.class, 5000);
        assertNotNull(setup);
        EditText address = setup.findViewById(R.id.setupGatewayIpAddr);

        String refused = setup.getString(R.string.connection_view_illegal_address_title);
        enter(address, "");
        // Both an empty address and an unclosed bracket must give the same refusal toast. The
        // reset in between keeps the second check from passing on the first toast.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        enter(address, "[::1");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // Remember-area is ticked before the address is entered, so it is already set when the new
        // connection picks an area.
        setup.findViewById(R.id.setupRememberArea).performClick();
        enter(address, "127.0.0.1:" + server.getTextPort());
        // The port part of "host:port" is stored in the preferences.
        assertEquals(server.getTextPort(), PreferenceUtil.getServerPort());
        assertTrue("no Living panel", runner.runUntil(() -> shows(runner, "Lamp"), 60000));

        // once the panel has settled, the area chooser's event: the Kitchen is shown, and kept by
        // the next connection
        runner.run(2000);
        // This posts the event the area chooser would send, switching to area "2".
        EventBus.getDefault().post(new ChangeAreaEvent("2"));
        assertTrue("no Kitchen panel", runner.runUntil(() -> shows(runner, "Cooker hood"), 60000));
        runner.run(2000);
        ((PanelsActivity) runner.current()).reloadPanels();
        // reloadPanels() leaves the panels screen; the wait is not asserted because it only lets
        // the reconnect begin.
        runner.runUntil(() -> !(runner.current() instanceof PanelsActivity), 30000);
        // The Kitchen coming back after the reconnect shows that the remembered area was used.
        assertTrue("the area was not kept", runner.runUntil(() -> shows(runner, "Cooker hood"), 60000));
    }
}
