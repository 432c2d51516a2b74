package com.epson.epos2.linedisplay;

/**
 * Status of a line display. The native side fills the field.
 */
public class DisplayStatusInfo {
    private int connection;

    /**
     * @return Whether the display is connected.
     */
    public int getConnection() {
        return connection;
    }
}
