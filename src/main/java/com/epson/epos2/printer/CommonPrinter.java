/*
 * Abstract base that holds the native printer handle, the context and the status interval. It
 * loads the "epos2" native library when the class is initialized and forwards log records to
 * OutputLog through reflection. initializeOutputLogFunctions must run first. Until then the Method
 * fields are null, each helper's invoke throws, and the exception is swallowed, so nothing is
 * logged. A handle of 0 means there is no native printer: checkHandle then throws ERR_FAILURE, and
 * clearCommandBuffer skips the native call.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

/**
 * Base class of Printer: the handle, the command buffer and the log functions.
 */
public abstract class CommonPrinter
{
    /**
     * Default parameter
     */
    public static final int PARAM_DEFAULT       = -2;
    /**
     * ANK model
     */
    public static final int MODEL_ANK           = 0;
    /**
     * Japanese model
     */
    public static final int MODEL_KANJI         = 1;

    /**
     * Result code that is logged when a call returns without an exception.
     */
    private static final int NO_EXCEPTION       = 0;

    /**
     * 0 means no native printer object exists. checkHandle and clearCommandBuffer test against
     * this value.
     */
    protected long      mPrinterHandle          = 0L;
    protected Context   mContext                = null;
    // status sampling interval (millis), handed to the native side on connect
    protected long      mInterval               = 3000;

    /**
     * OutputLog is package-private in com.epson.epos2, so this package can reach it only by name
     * through reflection.
     */
    private Class<?>    mClassOutputLog                 = null;
    private Method      mOutputLogCallFunctionMethod    = null;
    private Method      mOutputLogReturnFunctionMethod  = null;
    private Method      mOutputExceptionMethod          = null;
    private Method      mOutputLogEventMethod           = null;
    private Method      mReadLogSettingsMethod          = null;

    static {
        // Runs once at class initialization, before any native method of this class can be called.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) { }
    }

    protected native int nativeEpos2ClearCommandBuffer(long printerHandle);
    protected native int nativeEpos2SetInterval(long printerHandle, long interval);

    /**
     * Subclasses call this before native work, so an unset handle fails as ERR_FAILURE instead of
     * reaching native code.
     */
    protected void checkHandle() throws Epos2Exception {
        if (mPrinterHandle == 0L) {
            throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
        }
    }

    /**
     * Clear the command buffer of this Printer object.
     */
    public void clearCommandBuffer() {
        // Both the call and the return are logged even without a handle. The native result is not
        // checked, so this method never throws.
        outputLogCallFunction("clearCommandBuffer");
        if (mPrinterHandle != 0L) {
            nativeEpos2ClearCommandBuffer(mPrinterHandle);
        }
        outputLogReturnFunction("clearCommandBuffer", NO_EXCEPTION);
    }

    protected void initializeOutputLogFunctions(Context context) {
        try {
            mClassOutputLog                 = Class.forName("com.epson.epos2.OutputLog");
            mOutputLogCallFunctionMethod    = mClassOutputLog.getDeclaredMethod("outputLogCallFunction", String.class, long.class, Object[].class);
            // setAccessible is required because OutputLog's methods are package-private and not
            // visible from this package.
            mOutputLogCallFunctionMethod.setAccessible(true);
            mOutputLogReturnFunctionMethod  = mClassOutputLog.getDeclaredMethod("outputLogReturnFunction", String.class, long.class, int.class, Object[].class);
            mOutputLogReturnFunctionMethod.setAccessible(true);
            mOutputExceptionMethod          = mClassOutputLog.getDeclaredMethod("outputException", String.class, long.class, Exception.class);
            mOutputExceptionMethod.setAccessible(true);
            mOutputLogEventMethod           = mClassOutputLog.getDeclaredMethod("outputLogEvent", String.class, long.class, Object[].class);
            mOutputLogEventMethod.setAccessible(true);
            mReadLogSettingsMethod          = mClassOutputLog.getDeclaredMethod("readLogSettings", Context.class);
            mReadLogSettingsMethod.setAccessible(true);
            // The target methods are static, so reflection ignores the first invoke argument.
            // Reading the settings here decides whether any later entry is written.
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);
        } catch (Exception e) {
            // A failure at any step leaves the remaining Method fields null, so the logging
            // helpers below silently do nothing.
            e.printStackTrace();
        }
    }

    protected void outputLogCallFunction(String func, Object... param) {
        // The handle is read at call time, so each entry carries the current handle. Exceptions
        // are swallowed so that logging can never change a printer call's outcome.
        try {
            mOutputLogCallFunctionMethod.invoke(mClassOutputLog, func, mPrinterHandle, param);
        } catch (Exception e) { }
    }

    protected void outputLogReturnFunction(String func, int result, Object... param) {
        try {
            mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, func, mPrinterHandle, result, param);
        } catch (Exception e) { }
    }

    protected void outputException(String func, Exception exception) {
        try {
            mOutputExceptionMethod.invoke(mClassOutputLog, func, mPrinterHandle, exception);
        } catch (Exception e) { }
    }

    protected void outputLogEvent(String func, Object... param) {
        try {
            mOutputLogEventMethod.invoke(mClassOutputLog, func, mPrinterHandle, param);
        } catch (Exception e) { }
    }
}
