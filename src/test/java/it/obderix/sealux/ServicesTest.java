package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.obderix.arca.R;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The steward call reaches the steward on duty and a second tap cancels it; a group with no
 * steward on duty answers with its error. The door lock unlocks, and not again too early. The
 * video door fetches its snapshot and opens the door; the cameras, direct and through the proxy,
 * show their video and move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTest extends WithServerTest {
    private AppRunner runner;

    @Test
    public void theServicesOfTheHouseAnswerFromTheirPanel() throws Exception {
        runner = started();
        runner.topBar("Services");
        runner.tapIcon("/concierge.png");
        assertTrue("the call was not answered", runner.runUntil(() -> AppRunner.windowTexts().contains("The steward is coming"), 5000));
        assertEquals(java.util.Set.of("4:0"), server.stewardCalls);
        assertTrue(runner.runUntil(() -> server.httpRequests.containsAll(Arrays.asList("/cgi/steward?called", "/cgi/steward?acked")), 5000));
        runner.press(AppRunner.windows().get(AppRunner.windows().size() - 1), "Cancel");
        assertTrue(runner.runUntil(() -> !AppRunner.windowTexts().contains("The steward is coming"), 5000));
        // a tap within 2.45 s of the call is ignored; a later one cancels it
        runner.tapIcon("/concierge.png");
        runner.run(500);
        assertEquals(java.util.Set.of("4:0"), server.stewardCalls);
        runner.run(2500);
        runner.tapIcon("/concierge.png");
        assertTrue("the call was not cancelled", runner.runUntil(() -> server.stewardCalls.isEmpty() && server.httpRequests.contains("/cgi/steward?cancelled"), 5000));

        runner.tapIcon("/pool.png");
        assertTrue("no error for the group with no steward", runner.runUntil(() -> AppRunner.windowTexts().contains("No steward is on duty")
                && server.httpRequests.contains("/cgi/pool?nacked"), 5000));
        runner.press(AppRunner.windows().get(AppRunner.windows().size() - 1), "Cancel");

        // the door lock unlocks with the PIN encrypted by the service's certificate; a second
        // tap comes too early
        runner.tap("Gate lock");
        assertTrue("the gate did not unlock", runner.runUntil(() -> "Door unlocked".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(java.util.List.of(7L), server.doorUnlocks());
        runner.tap("Gate lock");
        assertTrue(runner.runUntil(() -> "Too early, try again later".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // the video door asks the installation's address for its snapshot, and its button opens
        // the door
        assertTrue("no snapshot", runner.runUntil(() -> server.imagesServed.contains("/videodoor/snapshot.png"), 5000));
        // from a thread other than the main one, where Android lets no request go out
        java.util.Set<Thread> openers = java.util.concurrent.ConcurrentHashMap.newKeySet();
        java.net.ProxySelector system = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                if (uri.getPath().startsWith("/videodoor/open")) openers.add(Thread.currentThread());
                return java.util.List.of(java.net.Proxy.NO_PROXY);
            }
            @Override public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) { }
        });
        runner.current().findViewById(R.id.openvideo_door_btn).performClick();
        assertTrue("the door was not opened", runner.runUntil(() -> server.httpRequests.contains("/videodoor/open?relay=1"), 5000));
        java.net.ProxySelector.setDefault(system);
        assertFalse("the door was opened from the main thread", openers.isEmpty() || openers.contains(Thread.currentThread()));

        // the camera's tile opens it in a popup: it logs in, pulls its frame in that session, and
        // its buttons move it while held
        runner.touch(AppRunner.find(runner.current().getWindow().getDecorView(), "Garden camera"), 5, 5, 5, 5);
        assertTrue("the camera did not log in and pull", runner.runUntil(() -> server.cameraSessions.size() == 1
                && server.imagesServed.contains("/pull.web"), 5000));
        for (View root : AppRunner.windows()) {
            if (root.findViewById(R.id.cctv_e) == null) continue;
            // one copy of its layout, though the view is set up again when attached
            assertEquals("the camera's layout was added again", 1, AppRunner.first(root, it.obderix.sealux.views.CCTVDraweeView.class).getChildCount());
            runner.touch(root.findViewById(R.id.cctv_e), 1, 1, 1, 1);
            runner.touch(root.findViewById(R.id.cctv_zoom_in), 1, 1, 1, 1);
        }
        assertTrue("the camera did not move", runner.runUntil(() -> "1,0,1".equals(server.cameraPositions.get("1")), 5000));

        // a touch outside closes the popup; the camera behind the proxy streams its video while
        // its popup is open, and moves through the proxy
        outside();
        runner.touch(AppRunner.find(runner.current().getWindow().getDecorView(), "Drive camera"), 5, 5, 5, 5);
        assertTrue("no video stream", runner.runUntil(() -> server.framesServed.getOrDefault("2", 0) >= 3, 8000));
        for (View root : AppRunner.windows()) {
            if (root.findViewById(R.id.cctv_n) != null) runner.touch(root.findViewById(R.id.cctv_n), 1, 1, 1, 1);
        }
        assertTrue("the proxied camera did not move", runner.runUntil(() -> "0,1,0".equals(server.cameraPositions.get("2")), 5000));
        outside();
        runner.run(1000);
        int frames = server.framesServed.get("2");
        runner.run(1000);
        assertEquals("the stream went on after the popup closed", frames, (int) server.framesServed.get("2"));

        // the dashboard panels show their rendered images, by dashboard and panel or by the
        // panel's link; the popup's "previous" moves the time range half a day back
        assertTrue("the panels were not rendered", runner.runUntil(() -> rendered("energy/2") > 0 && rendered("energy/3") > 0, 10000));
        assertTrue("a range was asked for end first", server.dashboardRenders().stream()
                .allMatch(r -> Long.parseLong(r.split(" ")[1]) < Long.parseLong(r.split(" ")[2])));
        View chart = AppRunner.first(runner.current().getWindow().getDecorView(), it.obderix.sealux.views.GrafanaDraweeView.class);
        assertTrue(runner.runUntil(() -> ((android.widget.ImageView) chart.findViewById(R.id.imageview)).getDrawable() != null, 5000));
        chart.performClick();
        runner.step();
        View range = AppRunner.windows().get(AppRunner.windows().size() - 1);
        long before = System.currentTimeMillis() - 11 * 3600_000L;
        range.findViewById(R.id.grafana_widget_buttons_prev).performClick();
        assertTrue("the range did not move back", runner.runUntil(() -> server.dashboardRenders().stream()
                .anyMatch(r -> r.startsWith("energy/2 ") && Long.parseLong(r.split(" ")[2]) < before), 5000));
    }

    private long rendered(String panel) {
        return server.dashboardRenders().stream().filter(r -> r.startsWith(panel + " ")).count();
    }

    /** A touch outside the popup window on top, which closes it. */
    private void outside() {
        View popup = AppRunner.windows().get(AppRunner.windows().size() - 1);
        long t = android.os.SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        runner.step();
    }
}
