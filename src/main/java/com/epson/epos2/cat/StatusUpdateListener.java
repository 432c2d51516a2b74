package com.epson.epos2.cat;

/**
 * Listener of status updates of a payment terminal.
 */
public interface StatusUpdateListener {
    /**
     * Called when the terminal reports a status.
     * @param catObj The terminal.
     * @param status The status, such as SUE_POWER_ONLINE.
     */
    void onCatStatusUpdate(Cat catObj, int status);
}
