package com.epson.epos2.printer;

/**
 * Listener of the firmware functions of Printer.
 */
public interface FirmwareUpdateListener {
    /**
     * Called with the firmware list downloaded from the firmware server.
     * @param code The result code.
     * @param firmwareList The firmware available, or null on failure.
     */
    void onDownloadFirmwareList(int code, FirmwareInfo[] firmwareList);

    /**
     * Called with the firmware information of the printer.
     * @param firmwareInfo The printer's firmware information.
     */
    void onReceiveFirmwareInformation(FirmwareInfo firmwareInfo);

    /**
     * Called while a firmware update runs.
     * @param task The running task.
     * @param progress The progress of the task, from 0 to 1.
     */
    void onFirmwareUpdateProgress(String task, float progress);

    /**
     * Called when a firmware update ends.
     * @param code The result code.
     * @param maxWaitTime The seconds the printer needs before it can be used again.
     */
    void onUpdateFirmware(int code, int maxWaitTime);

    /**
     * Called when the verification of a firmware update ends.
     * @param code The result code.
     */
    void onUpdateVerify(int code);
}
