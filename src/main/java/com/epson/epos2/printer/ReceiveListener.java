package com.epson.epos2.printer;

/**
 * Listener of the result of a print job.
 */
public interface ReceiveListener {
    /**
     * Called when a print job is done.
     * @param printerObj The printer.
     * @param code The result code.
     * @param status The printer status.
     * @param printJobId The print job id.
     */
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
