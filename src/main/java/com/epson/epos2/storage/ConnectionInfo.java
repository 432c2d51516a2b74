package com.epson.epos2.storage;

import android.content.Context;

/**
 * Holds the folder in which the native side keeps its files.
 */
public class ConnectionInfo {

    private static String mStoragePath = null;

    /**
     * Records the files folder of the context for the native side.
     * @param context Application context.
     */
    public static void setStoragePath(Context context) {
        if (context != null && context.getFilesDir() != null) {
            mStoragePath = context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Gets the folder recorded by setStoragePath.
     * @return The folder, or null before setStoragePath.
     */
    public static String getStoragePath() {
        return mStoragePath;
    }
}
