/*
 * Checks that the launcher intent of the app's package resolves to ConnectActivity, and that this
 * activity, built from that intent through create, start and resume, shows the contacting message
 * for the stored address and the waiting status.
 */
package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import it.obderix.arca.R;
import it.obderix.sealux.activities.server.ConnectActivity;
import it.obderix.sealux.storage.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherActivityShowsTheConnectScreenWithItsProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("it.obderix.isealux", app.getPackageName());
        // The expected contacting message below embeds this address, so it must be stored before
        // the activity is built.
        PreferenceUtil.setServerAddress("127.0.0.1");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConnectActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ConnectActivity.class, launch).setup().get();
        // Runs the tasks still queued on the main looper after setup, so that texts set by posted
        // work are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.msg_contacting, "127.0.0.1"),
                ((TextView) activity.findViewById(R.id.textView20)).getText().toString());
        assertEquals(app.getString(R.string.connection_view_wait),
                ((TextView) activity.findViewById(R.id.tv_status_text)).getText().toString());
    }
}
