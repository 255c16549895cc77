/*
 * Drives the app through a failed connection and then a recovery on the same port. A port with no
 * listener makes the connect screen show its not-connected error and the Retry button. A server is
 * then started on that port, and a tap on Retry must reach the panels.
 */
package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.activities.PanelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.HomeServer;

/** With nothing listening the connect screen shows the error and Retry; Retry connects once the server is up. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFailedTest extends WithServerTest {
    @Test
    public void theErrorScreenOffersRetryWhichConnectsOnceTheServerIsUp() throws Exception {
        int port = AppRunner.freePort();
        AppRunner runner = new AppRunner("5e1a0c0ffee00001").server("127.0.0.1", port);
        android.app.Activity connect = runner.launch();
        View retry = connect.findViewById(R.id.tv_status_btn_retry);
        assertTrue("no error screen", runner.runUntil(() -> retry.getVisibility() == View.VISIBLE, 60000));
        assertEquals(connect.getString(R.string.connection_view_not_connected),
                ((TextView) connect.findViewById(R.id.tv_status_text)).getText().toString());

        // The inherited server is stopped and replaced by one bound to the port the app already
        // failed on, so the attempt that Retry starts finds a listener.
        server.stop();
        server = new HomeServer("/installation.json", port);
        retry.performClick();
        assertNotNull("no panels after Retry", runner.runUntilActivity(PanelsActivity.class, 60000));
    }
}
