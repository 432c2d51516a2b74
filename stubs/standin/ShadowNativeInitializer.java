/*
 * Stand-in for the native side of NativeInitializer, used under Robolectric only: there is
 * nothing to set up, so it returns 0.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.epson.epos2.NativeInitializer", isInAndroidSdk = false)
public class ShadowNativeInitializer {

    @Implementation
    protected static int nativeInitializeNativeEnv(Object context) {
        return 0;
    }
}
