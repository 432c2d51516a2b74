package com.epson.epos2.printer;

/**
 * Listener of printer status changes.
 */
public interface StatusChangeListener {
    /**
     * Called when the printer status changes.
     * @param printerObj The printer.
     * @param eventType The event.
     */
    void onPtrStatusChange(Printer printerObj, int eventType);
}
