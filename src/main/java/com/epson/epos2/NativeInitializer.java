package com.epson.epos2;

import android.content.Context;

/**
 * Hands the application context to the native side. The device classes reach it by reflection.
 */
class NativeInitializer {

    private static native int nativeInitializeNativeEnv(Object context);

    static void initializeNativeEnv(Context context) {
        nativeInitializeNativeEnv(context);
    }
}
