/*
 * Tests LineDisplay by queuing commands, sending them and comparing the text output returns for
 * the target, one line per command, with an exact expected string. Invalid arguments must throw
 * ERR_PARAM when queued and add nothing, since each expected string holds only the accepted
 * commands. Output for a target keeps growing across sends, so a test that sends twice sees both
 * sends in full.
 */
package com.epson.epos2.linedisplay;

import static com.epson.epos2.TestSupport.assertStatus;
import static com.epson.epos2.TestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Devices;

@RunWith(RobolectricTestRunner.class)
public class LineDisplayTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Every display built here is a DM_D30.
     */
    private LineDisplay connected(String target) throws Epos2Exception {
        LineDisplay display = new LineDisplay(LineDisplay.DM_D30, mContext);
        display.connect(target, LineDisplay.PARAM_DEFAULT);
        return display;
    }

    /** Sends what was queued and returns what the display shows. */
    private static String shown(LineDisplay display, String target) throws Exception {
        // Clearing after the send empties the buffer, so a later send in the same test would not
        // repeat these commands.
        display.sendData();
        display.clearCommandBuffer();
        return output(target);
    }

    @Test
    public void createsForAKnownModelOnly() throws Exception {
        // DM_D110 is accepted and starts unconnected, while model 3 fails in the constructor with
        // ERR_PARAM.
        assertEquals(0, new LineDisplay(LineDisplay.DM_D110, mContext).getStatus().getConnection());
        assertStatus(Epos2Exception.ERR_PARAM, () -> new LineDisplay(3, mContext));
    }

    @Test
    public void connectsDisconnectsAndReportsStatus() throws Exception {
        LineDisplay display = new LineDisplay(LineDisplay.DM_D210, mContext);
        assertStatus(1, () -> display.connect(null, LineDisplay.PARAM_DEFAULT));
        // A null target gives status 1 and a LAN target ERR_PARAM, while USB connects with a
        // timeout of 10000.
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.connect("LAN:d2", LineDisplay.PARAM_DEFAULT));
        display.connect("USB:d2", 10000);
        assertEquals(1, display.getStatus().getConnection());
        display.disconnect();
        assertEquals(0, display.getStatus().getConnection());
        assertStatus(Epos2Exception.ERR_ILLEGAL, display::disconnect);
        // After disconnect, sendData fails with ERR_ILLEGAL just as a repeated disconnect does.
        assertStatus(Epos2Exception.ERR_ILLEGAL, display::sendData);
    }

    @Test
    public void sendShowsQueuedLinesAndReportsReceive() throws Exception {
        LineDisplay display = connected("TCP:d4");
        final List<String> received = new ArrayList<String>();
        // The listener records the code and whether the callback passed this same display, checked
        // as "[0 true]" right after sendData returns.
        display.setReceiveEventListener((d, code) -> received.add(code + " " + (d == display)));
        display.addInitialize();
        display.addText("hello");
        display.sendData();
        assertEquals("initialize\ntext \"hello\"\n", output("TCP:d4"));
        assertEquals("[0 true]", received.toString());
        // Without this clear the second send would repeat initialize and text; output keeps what
        // the first send wrote and gains only the clock line.
        display.clearCommandBuffer();
        display.addShowClock();
        display.sendData();
        assertEquals("initialize\ntext \"hello\"\nclock\n", output("TCP:d4"));
    }

    @Test
    public void windowsAndCursor() throws Exception {
        LineDisplay display = connected("TCP:d6");
        // Arguments print in call order, with SCROLL_VERTICAL as 1.
        display.addCreateWindow(2, 1, 1, 20, 2, LineDisplay.SCROLL_VERTICAL);
        display.addSetCurrentWindow(2);
        display.addClearCurrentWindow();
        display.addDestroyWindow(2);
        display.addSetCursorPosition(3, 2);
        display.addMoveCursorPosition(LineDisplay.MOVE_BOTTOM_RIGHT);
        display.addSetCursorType(LineDisplay.CURSOR_UNDERLINE);
        // Each of the following fails with ERR_PARAM and queues nothing: window number 5, window
        // 0, cursor column 0, move direction 4 and cursor type 2.
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addCreateWindow(5, 1, 1, 20, 2, LineDisplay.SCROLL_OVERWRITE));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addSetCurrentWindow(0));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addSetCursorPosition(0, 1));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addMoveCursorPosition(4));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addSetCursorType(2));
        // MOVE_BOTTOM_RIGHT prints as 3 and CURSOR_UNDERLINE as 1.
        assertEquals("window 2 1 1 20 2 1\ncurrent-window 2\nclear-window\ndestroy-window 2\n"
                + "cursor 3 2\nmove-cursor 3\ncursor-type 1\n", shown(display, "TCP:d6"));
    }

    @Test
    public void textAndReverseTextInTheirFourForms() throws Exception {
        LineDisplay display = connected("TCP:d8");
        display.addText("a");
        // Each form prints only the parts it was given, a position as "at x y" and a language as
        // "lang n", with LANG_EN as 0 and LANG_JA as 1.
        display.addText("b", LineDisplay.LANG_JA);
        display.addText("c", 2, 1);
        display.addText("d", 3, 2, LineDisplay.LANG_EN);
        display.addReverseText("e");
        display.addReverseText("f", LineDisplay.LANG_EN);
        display.addReverseText("g", 1, 2);
        display.addReverseText("h", 4, 1, LineDisplay.LANG_JA);
        // A null text, language 2 and an x position of 0 are each refused with ERR_PARAM.
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addText(null));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addText("x", 2));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addReverseText("x", 0, 1));
        assertEquals("text \"a\"\ntext \"b\" lang 1\ntext \"c\" at 2 1\ntext \"d\" at 3 2 lang 0\n"
                + "reverse \"e\"\nreverse \"f\" lang 0\nreverse \"g\" at 1 2\nreverse \"h\" at 4 1 lang 1\n",
                shown(display, "TCP:d8"));
    }

    @Test
    public void marqueeBlinkBrightnessClockAndCommand() throws Exception {
        LineDisplay display = connected("TCP:d9");
        // The marquee line prints the text and then the five numbers in call order, so
        // MARQUEE_WALK and LANG_EN both print as 0.
        display.addMarqueeText("sale", LineDisplay.MARQUEE_WALK, 100, 1000, 0, LineDisplay.LANG_EN);
        display.addSetBlink(500);
        display.addSetBrightness(LineDisplay.BRIGHTNESS_60);
        display.addShowClock();
        // Raw bytes print as a decimal list, so 0x0c shows as [12].
        display.addCommand(new byte[] {0x0c});
        // Format 2, a blink of -1, brightness 4 and a null command are refused with ERR_PARAM;
        // BRIGHTNESS_60 prints as 2.
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addMarqueeText("x", 2, 0, 0, 0, LineDisplay.LANG_EN));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addSetBlink(-1));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addSetBrightness(4));
        assertStatus(Epos2Exception.ERR_PARAM, () -> display.addCommand(null));
        assertEquals("marquee \"sale\" 0 100 1000 0 0\nblink 500\nbrightness 2\nclock\ncommand [12]\n",
                shown(display, "TCP:d9"));
    }

    @Test
    public void connectionEventAdminAndLocation() throws Throwable {
        LineDisplay display = connected("BT:d13");
        final List<Integer> events = new ArrayList<Integer>();
        display.setConnectionEventListener((ConnectionListener) (d, event) -> events.add(event));
        // Admin reads null until the device supplies it.
        assertNull(display.getAdmin());
        Devices.setAdminAndLocation("BT:d13", "bob", "door");
        assertEquals("bob door", display.getAdmin() + " " + display.getLocation());
        // Dropping the link raises connection event 2 and leaves the display at connection 0.
        Devices.drop("BT:d13");
        assertEquals("[2]", events.toString());
        assertEquals(0, display.getStatus().getConnection());
        display.finalize();
        // The empty concatenation shows finalize left both values as empty strings, not nulls.
        assertEquals("", display.getAdmin() + display.getLocation());
    }
}
