/*
 * Stand-in for the native side of LineDisplay and the display behind it, used under Robolectric
 * only. Each add command checks its ranges and queues one readable line; a send shows the buffer
 * in the device output file and reports onDispReceive(0).
 */
package standin;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.linedisplay.DisplayStatusInfo;
import com.epson.epos2.linedisplay.LineDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves the native calls of LineDisplay from the shared Devices state. Each add command validates
 * its arguments and queues a readable text line instead of display command bytes. sendData copies
 * that queue to the device output under the Devices lock and then calls onDispReceive, all without
 * contacting a display.
 */
@Implements(value = LineDisplay.class, isInAndroidSdk = false)
public class ShadowLineDisplay {

    @RealObject
    private LineDisplay mRealDisplay;

    @Implementation
    protected int nativeEpos2CreateHandle(int dnName, long[] dispHandle) {
        if (!Devices.in(dnName, LineDisplay.DM_D110, LineDisplay.DM_D30)) {
            return Epos2Exception.ERR_PARAM;
        }
        return Devices.createHandle(mRealDisplay, dnName, dispHandle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long dispHandle) {
        return Devices.destroyHandle(dispHandle);
    }

    @Implementation
    protected int nativeEpos2Connect(long dispHandle, String target, long timeout, Object context) {
        return Devices.connect(dispHandle, target, timeout);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long dispHandle) {
        return Devices.disconnect(dispHandle);
    }

    @Implementation
    protected DisplayStatusInfo nativeEpos2GetStatus(long dispHandle) {
        Devices.Handle h = Devices.handle(dispHandle);
        return h == null ? null : Devices.status(DisplayStatusInfo.class, "connection", h.device != null ? 1 : 0);
    }

    @Implementation
    protected int nativeEpos2SendData(long dispHandle) {
        Devices.Handle h;
        synchronized (Devices.class) {
            int status = Devices.reach(dispHandle);
            if (status != 0) {
                return status;
            }
            h = Devices.handle(dispHandle);
            Devices.output(h.device, new ArrayList<String>(h.buffer));
        }
        // The result is always 0 here, whereas a real display reports send failures through this
        // code.
        Devices.callback(h.owner, "onDispReceive", 0);
        return 0;
    }

    @Implementation
    protected int nativeEpos2ClearCommandBuffer(long dispHandle) {
        return Devices.clearCommandBuffer(dispHandle);
    }

    @Implementation
    protected int nativeEpos2AddInitialize(long dispHandle) {
        return Devices.add(dispHandle, true, "initialize");
    }

    @Implementation
    protected int nativeEpos2AddCreateWindow(long dispHandle, long wndNumber, long x, long y, long columns, long rows, int scrollMode) {
        return Devices.add(dispHandle, Devices.in(wndNumber, 1, 4) && x >= 1 && y >= 1 && columns >= 1 && rows >= 1
                && Devices.in(scrollMode, LineDisplay.SCROLL_OVERWRITE, LineDisplay.SCROLL_HORIZONTAL),
                "window " + wndNumber + " " + x + " " + y + " " + columns + " " + rows + " " + scrollMode);
    }

    @Implementation
    protected int nativeEpos2AddDestroyWindow(long dispHandle, long wndNumber) {
        return Devices.add(dispHandle, Devices.in(wndNumber, 1, 4), "destroy-window " + wndNumber);
    }

    @Implementation
    protected int nativeEpos2AddSetCurrentWindow(long dispHandle, long wndNumber) {
        return Devices.add(dispHandle, Devices.in(wndNumber, 1, 4), "current-window " + wndNumber);
    }

    @Implementation
    protected int nativeEpos2AddClearCurrentWindow(long dispHandle) {
        return Devices.add(dispHandle, true, "clear-window");
    }

    @Implementation
    protected int nativeEpos2AddSetCursorPosition(long dispHandle, long x, long y) {
        return Devices.add(dispHandle, x >= 1 && y >= 1, "cursor " + x + " " + y);
    }

    @Implementation
    protected int nativeEpos2AddMoveCursorPosition(long dispHandle, int moveDirection) {
        return Devices.add(dispHandle, Devices.in(moveDirection, LineDisplay.MOVE_TOP_LEFT, LineDisplay.MOVE_BOTTOM_RIGHT),
                "move-cursor " + moveDirection);
    }

    @Implementation
    protected int nativeEpos2AddSetCursorType(long dispHandle, int cursorType) {
        return Devices.add(dispHandle, Devices.in(cursorType, LineDisplay.CURSOR_NONE, LineDisplay.CURSOR_UNDERLINE),
                "cursor-type " + cursorType);
    }

    @Implementation
    protected int nativeEpos2AddText(long dispHandle, String data) {
        return text(dispHandle, "text", data, 1, 1, LineDisplay.LANG_EN, "");
    }

    @Implementation
    protected int nativeEpos2AddTextLang(long dispHandle, String data, int lang) {
        return text(dispHandle, "text", data, 1, 1, lang, " lang " + lang);
    }

    @Implementation
    protected int nativeEpos2AddTextPosition(long dispHandle, String data, long x, long y) {
        return text(dispHandle, "text", data, x, y, LineDisplay.LANG_EN, " at " + x + " " + y);
    }

    @Implementation
    protected int nativeEpos2AddTextPositionLang(long dispHandle, String data, long x, long y, int lang) {
        return text(dispHandle, "text", data, x, y, lang, " at " + x + " " + y + " lang " + lang);
    }

    @Implementation
    protected int nativeEpos2AddReverseText(long dispHandle, String data) {
        return text(dispHandle, "reverse", data, 1, 1, LineDisplay.LANG_EN, "");
    }

    @Implementation
    protected int nativeEpos2AddReverseTextLang(long dispHandle, String data, int lang) {
        return text(dispHandle, "reverse", data, 1, 1, lang, " lang " + lang);
    }

    @Implementation
    protected int nativeEpos2AddReverseTextPosition(long dispHandle, String data, long x, long y) {
        return text(dispHandle, "reverse", data, x, y, LineDisplay.LANG_EN, " at " + x + " " + y);
    }

    @Implementation
    protected int nativeEpos2AddReverseTextPositionLang(long dispHandle, String data, long x, long y, int lang) {
        return text(dispHandle, "reverse", data, x, y, lang, " at " + x + " " + y + " lang " + lang);
    }

    private static int text(long dispHandle, String kind, String data, long x, long y, int lang, String suffix) {
        // The text is recorded as given. lang is only range-checked and is not used to encode the
        // text, as the real display does.
        return Devices.add(dispHandle, data != null && x >= 1 && y >= 1 && Devices.in(lang, LineDisplay.LANG_EN, LineDisplay.LANG_JA),
                kind + " \"" + data + "\"" + suffix);
    }

    @Implementation
    protected int nativeEpos2AddMarqueeText(long dispHandle, String data, int format, long unitWait, long repeatWait,
                                            long repeatCount, int lang) {
        return Devices.add(dispHandle, data != null && Devices.in(format, LineDisplay.MARQUEE_WALK, LineDisplay.MARQUEE_PLACE)
                && unitWait >= 0 && repeatWait >= 0 && repeatCount >= 0 && Devices.in(lang, LineDisplay.LANG_EN, LineDisplay.LANG_JA),
                "marquee \"" + data + "\" " + format + " " + unitWait + " " + repeatWait + " " + repeatCount + " " + lang);
    }

    @Implementation
    protected int nativeEpos2AddSetBlink(long dispHandle, long interval) {
        return Devices.add(dispHandle, interval >= 0, "blink " + interval);
    }

    @Implementation
    protected int nativeEpos2AddSetBrightness(long dispHandle, int brightness) {
        return Devices.add(dispHandle, Devices.in(brightness, LineDisplay.BRIGHTNESS_20, LineDisplay.BRIGHTNESS_100),
                "brightness " + brightness);
    }

    @Implementation
    protected int nativeEpos2AddShowClock(long dispHandle) {
        return Devices.add(dispHandle, true, "clock");
    }

    @Implementation
    protected int nativeEpos2AddCommand(long dispHandle, byte[] data) {
        // The raw bytes are recorded as a decimal list and are not sent to any display.
        return Devices.add(dispHandle, data != null, "command " + Arrays.toString(data));
    }

    @Implementation
    protected String nativeEpos2GetAdmin(long dispHandle) {
        return Devices.getAdmin(dispHandle);
    }

    @Implementation
    protected String nativeEpos2GetLocation(long dispHandle) {
        return Devices.getLocation(dispHandle);
    }
}
