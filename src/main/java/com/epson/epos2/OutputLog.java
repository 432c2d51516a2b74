/*
 * Turns call, return, exception and event records into one text line each, and writes them to
 * android.util.Log at INFO under the "epos2" tag. A line is written only when readLogSettings has
 * found that tag loggable. The check runs once per process, and nothing is written before it runs.
 * Parameters are appended space-separated, and arrays are formatted recursively.
 */
package com.epson.epos2;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Array;

/**
 * Writes the log entries of the device classes through android.util.Log, one line per entry.
 * The device classes reach it by reflection.
 */
class OutputLog {

    private static final String TAG = "epos2";

    /**
     * Stays false until readLogSettings runs, so entries made before that are dropped.
     */
    private static boolean mEnabled = false;
    private static boolean mSettingsRead = false;

    /**
     * The synchronized method and mSettingsRead together make the loggability check run once.
     * Later calls change nothing, whatever context they pass.
     */
    static synchronized void readLogSettings(Context context) {
        if (!mSettingsRead) {
            mEnabled = Log.isLoggable(TAG, Log.INFO);
            mSettingsRead = true;
        }
    }

    static void outputLogCallFunction(String methodName, long handle, Object[] param) {
        write("call " + methodName + " handle=" + handle + params(param));
    }

    static void outputLogReturnFunction(String methodName, long handle, int result, Object[] param) {
        write("return " + methodName + " handle=" + handle + " result=" + result + params(param));
    }

    static void outputException(String methodName, long handle, Exception exception) {
        // -1 marks exceptions other than Epos2Exception, since only those carry a status.
        int status = (exception instanceof Epos2Exception) ? ((Epos2Exception) exception).getErrorStatus() : -1;
        write("exception " + methodName + " handle=" + handle + " status=" + status + " " + exception);
    }

    static void outputLogEvent(String methodName, long handle, Object[] param) {
        write("event " + methodName + " handle=" + handle + params(param));
    }

    private static void write(String line) {
        if (mEnabled) {
            Log.i(TAG, line);
        }
    }

    /**
     * Each value gets a leading space, and a null array yields "". For example, {1, "a"} becomes "
     * 1 a".
     */
    private static String params(Object[] param) {
        StringBuilder text = new StringBuilder();
        if (param != null) {
            for (Object value : param) {
                text.append(' ').append(format(value));
            }
        }
        return text.toString();
    }

    private static String format(Object value) {
        // Null and non-array values go through String.valueOf, so null prints as "null". Arrays
        // recurse element by element, and Array.get boxes primitives: int[]{1,2} gives "[1,2]",
        // and {{1},{2}} gives "[[1],[2]]".
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(value); i++) {
            text.append(i == 0 ? "" : ",").append(format(Array.get(value, i)));
        }
        return text.append(']').toString();
    }
}
