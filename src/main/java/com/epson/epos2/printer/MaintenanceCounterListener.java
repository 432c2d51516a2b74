package com.epson.epos2.printer;

/**
 * Listener of the maintenance counter requests.
 */
public interface MaintenanceCounterListener {
    /**
     * Called with the value of a maintenance counter.
     * @param code The result code.
     * @param type The counter type.
     * @param value The counter value.
     */
    void onGetMaintenanceCounter(int code, int type, int value);

    /**
     * Called when a maintenance counter has been reset.
     * @param code The result code.
     * @param type The counter type.
     */
    void onResetMaintenanceCounter(int code, int type);
}
