/*
 * Launches the app with a serial that the server does not list, pointed at the inherited server's
 * text port, and waits for the error panel. The panel's footer must be the contact-admin string
 * formatted with that same serial.
 */
package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A device whose serial the server does not list is told to contact the administrator with its id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNotRegisteredTest extends WithServerTest {
    @Test
    public void anUnlistedDeviceGetsTheContactAdminScreenWithItsId() {
        AppRunner runner = new AppRunner("0badc0ffee000000").server("127.0.0.1", server.getTextPort());
        Activity connect = runner.launch();
        View errorPanel = connect.findViewById(R.id.tv_error_panel);
        assertTrue(runner.runUntil(() -> errorPanel.getVisibility() == View.VISIBLE, 30000));
        // The serial in this expected text must match the one given to the runner above, so the
        // two change together.
        assertEquals(connect.getString(R.string.connection_view_contact_admin, "0badc0ffee000000"),
                ((TextView) connect.findViewById(R.id.tv_error_footer)).getText().toString());
    }
}
