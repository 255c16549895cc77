package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import it.obderix.arca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.HomeServer;

/**
 * The lights, dimmer, curtain, toggle and push buttons, the lifter and the RGBW dimmer of the
 * living room command their devices at the server, and a change that another client makes reaches the widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DomoticWidgetsTest extends WithServerTest {
    private AppRunner runner;

    private boolean stopped(String devId) {
        return server.received.stream().anyMatch(c -> devId.equals(c.str("dev_id")) && "STOP".equals(c.str("value")));
    }

    private boolean rgb(String devId, String r, String g, String b) {
        HomeServer.Cmd d = server.device(devId);
        return r.equals(d.str("valueR")) && g.equals(d.str("valueG")) && b.equals(d.str("valueB"));
    }

    /** Taps an item of a list in the widget, scrolled to it; -1 is the last. */
    private void clickItem(View widget, int listId, int position) {
        android.support.v7.widget.RecyclerView items = widget.findViewById(listId);
        int at = position < 0 ? items.getAdapter().getItemCount() - 1 : position;
        items.scrollToPosition(at);
        runner.step();
        View item = items.getLayoutManager().findViewByPosition(at);
        while (!item.hasOnClickListeners() && item instanceof ViewGroup) item = ((ViewGroup) item).getChildAt(0);
        item.performClick();
        runner.step();
    }

    /** Whether the view with this id in the widget of this label is selected, as drawn now. */
    private boolean selected(String label, int id) {
        return runner.widget(label).findViewById(id).isSelected();
    }

    /** A finger lifted at this fraction of the widget's slider. */
    private void slide(String label, float fraction) {
        SeekBar bar = runner.widget(label).findViewById(R.id.seek_bar);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        runner.touch(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    @Test
    public void eachWidgetCommandsItsDeviceAndFollowsOtherClients() throws Exception {
        runner = started();
        // the state has come: the lamp shows as off
        assertTrue(runner.runUntil(() -> selected("Lamp", R.id.light_popup_off), 10000));
        runner.press(runner.widget("Lamp"), "On");
        assertTrue("the lamp is not on", runner.runUntil(() -> value("5", "1") && selected("Lamp", R.id.light_popup_on), 5000));
        runner.press(runner.widget("Lamp"), "Switch");
        assertTrue("the switch did not turn it off", runner.runUntil(() -> value("5", "0") && selected("Lamp", R.id.light_popup_off), 5000));
        // another client switches it on: the server pushes it, and the widget follows
        otherClient("cmd_type:2|subcmd_type:2|dev_id:5|value:1");
        assertTrue("no push", runner.runUntil(() -> selected("Lamp", R.id.light_popup_on), 5000));

        slide("Dimmer", 0.7f);
        assertTrue("the dimmer did not take the slider's level", runner.runUntil(() -> value("6", "70"), 5000));
        runner.press(runner.widget("Dimmer"), "Switch");
        assertTrue("the dimmer's switch did not turn it off", runner.runUntil(() -> value("6", "0"), 5000));

        // a curtain with a range: its slider and the buttons at its ends
        slide("Curtain", 0.4f);
        assertTrue("the curtain did not take the slider's position", runner.runUntil(() -> value("7", "40"), 5000));
        runner.press(runner.widget("Curtain"), "Close");
        assertTrue(runner.runUntil(() -> value("7", "100"), 5000));
        runner.press(runner.widget("Curtain"), "Open");
        assertTrue(runner.runUntil(() -> value("7", "0"), 5000));

        runner.topBar("Devices");
        runner.run(2000);
        runner.tap("Fan");
        assertTrue("the toggle button did not switch", runner.runUntil(() -> value("20", "1"), 5000));
        runner.tap("Gate");
        assertTrue("the push button did not press", runner.runUntil(() -> value("21", "1"), 5000));
        // an open/closed awning: open, stop and close buttons
        assertTrue(runner.runUntil(() -> runner.widget("Awning").findViewById(R.id.ll_curtain_btns).getVisibility() == View.VISIBLE, 5000));
        runner.press(runner.widget("Awning"), "Close");
        assertTrue(runner.runUntil(() -> value("10", "1"), 5000));
        runner.press(runner.widget("Awning"), "Stop");
        assertTrue(runner.runUntil(() -> stopped("10"), 5000));
        runner.press(runner.widget("Awning"), "Open");
        assertTrue(runner.runUntil(() -> value("10", "0"), 5000));
        runner.press(runner.widget("Blind"), "Half");
        assertTrue("the lifter did not go to its memory", runner.runUntil(() -> value("22", "2"), 5000));
        runner.press(runner.widget("Blind"), "Stop");
        assertTrue(runner.runUntil(() -> stopped("22"), 5000));
        assertEquals("2", server.device("22").str("value"));

        // the RGBW dimmer: one of its utility colours, then a white of its palette, reach the
        // device as the memories that the server holds them under
        android.support.v7.widget.RecyclerView list = runner.current().findViewById(R.id.fragment_container).findViewById(R.id.omolist_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        runner.run(1000);
        clickItem(runner.widget("Mood light"), R.id.rv_utilities_list, 0);
        assertTrue("the utility colour did not reach the device", runner.runUntil(() -> rgb("25", "10", "10", "40"), 5000));
        clickItem(runner.widget("Mood light"), R.id.rv_colors_list, -1);
        assertTrue("the white of the palette did not reach the device", runner.runUntil(() -> "200".equals(server.device("25").str("valueW")), 5000));
        // its advanced mode: the red slider at half
        runner.widget("Mood light").findViewById(R.id.btn_rgb_mode).performClick();
        runner.step();
        SeekBar red = runner.widget("Mood light").findViewById(R.id.sb_rgb_red);
        assertTrue(red.isShown());
        float x = red.getPaddingLeft() + 0.5f * (red.getWidth() - red.getPaddingLeft() - red.getPaddingRight());
        runner.touch(red, x, red.getHeight() / 2f, x, red.getHeight() / 2f);
        assertTrue("the red slider did not set half red", runner.runUntil(() -> Math.abs(Integer.parseInt(server.device("25").str("valueR")) - 127) <= 3, 5000));
    }
}
