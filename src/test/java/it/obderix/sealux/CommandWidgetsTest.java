package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import it.obderix.arca.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The joystick runs the script of each gesture, the web views show the page of their url, and the
 * image, label and default widgets show with their actions and links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommandWidgetsTest extends WithServerTest {
    @Test
    public void theJoystickRunsItsGesturesAndTheWebViewShowsItsPage() throws Exception {
        AppRunner runner = started();
        runner.topBar("Remote");
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.gesturecontainer) != null
                && runner.current().findViewById(R.id.gesturecontainer).getWidth() > 0, 10000));
        View pad = runner.current().findViewById(R.id.gesturecontainer);
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        runner.touch(pad, x, y, x - 100, y, x - 200, y);
        runner.touch(pad, x, y, x, y - 100, x, y - 200);
        runner.touch(pad, x, y, x, y);
        assertTrue("the joystick's gestures did not run their scripts", runner.runUntil(() -> server.httpRequests.size() >= 3, 5000));
        assertEquals(Arrays.asList("/cgi/joy?left", "/cgi/joy?up", "/cgi/joy?ok"), server.httpRequests);

        // a custom component's page comes from the server's address
        java.util.List<String> pages = new java.util.ArrayList<>();
        for (View root : AppRunner.windows()) collectPages(root, pages);
        assertEquals(Arrays.asList("http://127.0.0.1:" + server.getHttpPort() + "/pages/help.html",
                "http://127.0.0.1:" + server.getHttpPort() + "/pages/guide.html"), pages);

        // an image runs its action, a label shows, and a widget of a class the app lacks shows
        // its label and opens its link
        assertTrue(runner.shows("Living room remote", "Clock"));
        runner.tapIcon("/remote.png");
        assertTrue("the image did not run its action", runner.runUntil(() -> server.httpRequests.contains("/cgi/image"), 5000));
        runner.tap("Clock");
        assertTrue("the default widget did not open its link", runner.runUntil(() -> AppRunner.windowTexts().contains("Garden lights on a timer"), 5000));
    }

    private static void collectPages(View v, java.util.List<String> pages) {
        if (v instanceof WebView) pages.add(Shadows.shadowOf((WebView) v).getLastLoadedUrl());
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collectPages(((android.view.ViewGroup) v).getChildAt(i), pages);
        }
    }
}
