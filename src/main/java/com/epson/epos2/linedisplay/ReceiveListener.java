package com.epson.epos2.linedisplay;

/**
 * Listener of the result of sendData.
 */
public interface ReceiveListener {
    /**
     * Called when the display has shown what was sent.
     * @param displayObj The display.
     * @param code The result code.
     */
    void onDispReceive(LineDisplay displayObj, int code);
}
