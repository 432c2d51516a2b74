package com.epson.epos2.printer;

/**
 * Failure of a firmware update step, with the listener code it reports.
 */
public class firmwareUpdateException extends Exception {

    private int mErrorStatus;

    /**
     * @param status The listener code.
     */
    public firmwareUpdateException(int status) {
        super("status " + status);
        mErrorStatus = status;
    }

    /**
     * @return The listener code.
     */
    public int getErrorStatus() {
        return mErrorStatus;
    }
}
