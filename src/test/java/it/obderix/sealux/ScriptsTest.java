package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.HomeServer;

/**
 * A widget's action script, as ActionPerformer runs it: http: and tcp: commands reach the
 * stand-in's listeners on 127.0.0.1, a set variable makes a test skip its steps, a macro from the
 * panel's variables runs in place, gw:, plain and raw star frames reach the server, a jump skips,
 * an led action commands the LED that the panel's resources name, and app opens the store page of an app that is not installed. An alert action shows its dialog
 * and dismisses it by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScriptsTest extends WithServerTest {
    private List<String> received(int type) {
        List<String> out = new ArrayList<>();
        for (HomeServer.Cmd c : server.received) {
            if (c.type() == type) out.add(c.toString());
        }
        return out;
    }

    @Test
    public void aScriptRunsItsCommandsInOrderWithTestsJumpsAndMacrosAndAnAlertDismissesItself() throws Exception {
        AppRunner runner = started();
        runner.tap("Map");
        runner.tap("Alert");
        assertTrue(runner.runUntil(() -> AppRunner.windowTexts().containsAll(Arrays.asList("Front door", "The front door is open", "OK")), 5000));
        // autoDismiss is 2 seconds
        assertTrue(runner.runUntil(() -> !AppRunner.windowTexts().contains("The front door is open"), 5000));

        runner.tap("Scripts");
        assertTrue(runner.runUntil(() -> !runner.external.isEmpty()
                && Intent.ACTION_VIEW.equals(runner.external.get(runner.external.size() - 1).getAction()), 10000));
        assertEquals("market://details?id=org.example.weather", runner.external.get(runner.external.size() - 1).getDataString());
        // /cgi/day is skipped by the false test, /cgi/night comes from the macro, the jump skips
        // /cgi/skipped; once the script is done, the panel's interrupt on mode=='night' runs
        assertTrue(runner.runUntil(() -> server.httpRequests.contains("/cgi/interrupt") && server.tcpMessages.contains("PING"), 5000));
        runner.run(500);
        assertEquals(Arrays.asList("/cgi/shown", "/cgi/lights?on=1", "/cgi/night", "/cgi/interrupt"), server.httpRequests);
        assertEquals(Arrays.asList("{cmd_type=10, subcmd_type=0, avtid=-1}"), received(10));
        assertEquals(Arrays.asList("{cmd_type=0, cid=-1, cmd_name=iurca_mute, avtid=4}"), received(0));
        assertEquals(Arrays.asList("{cmd_type=12, subcmd_type=4, value=raw}"), received(12));
        // the led action sends the LED command of the resource panel's first instrument
        assertTrue(received(2).contains("{cmd_type=2, cid=-1, subcmd_type=15, dev_id=40, remote=tv, command=power}"));
    }
}
