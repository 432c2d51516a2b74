package com.epson.epos2;

/**
 * Exception thrown by the device classes. Its status tells what went wrong.
 */
public class Epos2Exception extends Exception {

    /**
     * Illegal parameter is set.
     */
    public static final int ERR_PARAM       = 1;
    /**
     * Failed to connect to the device.
     */
    public static final int ERR_CONNECT     = 2;
    /**
     * Timeout occurred.
     */
    public static final int ERR_TIMEOUT     = 3;
    /**
     * Failed to allocate memory.
     */
    public static final int ERR_MEMORY      = 4;
    /**
     * Illegal process.
     */
    public static final int ERR_ILLEGAL     = 5;
    /**
     * Cannot execute processing.
     */
    public static final int ERR_PROCESSING  = 6;
    /**
     * The specified target was not found.
     */
    public static final int ERR_NOT_FOUND   = 7;
    /**
     * The device is in use.
     */
    public static final int ERR_IN_USE      = 8;
    /**
     * The device is busy.
     */
    public static final int ERR_BUSY        = 9;
    /**
     * The print job was not accepted by the spooler.
     */
    public static final int ERR_SPOOLER     = 10;
    /**
     * Unspecified error.
     */
    public static final int ERR_FAILURE     = 255;

    private int mErrorStatus;

    /**
     * Makes an exception with a status.
     * @param status One of the ERR_ constants.
     */
    public Epos2Exception(int status) {
        super("status " + status);
        mErrorStatus = status;
    }

    /**
     * Gets the status of this exception.
     * @return The status.
     */
    public int getErrorStatus() {
        return mErrorStatus;
    }
}
