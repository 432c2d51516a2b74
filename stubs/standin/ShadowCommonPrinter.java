/*
 * Stand-in for the native side of CommonPrinter, used under Robolectric only: the command buffer
 * and the status sampling interval of a printer handle.
 */
package standin;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.CommonPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CommonPrinter.class, isInAndroidSdk = false)
public class ShadowCommonPrinter {

    @Implementation
    protected int nativeEpos2ClearCommandBuffer(long printerHandle) {
        return Devices.clearCommandBuffer(printerHandle);
    }

    @Implementation
    protected int nativeEpos2SetInterval(long printerHandle, long interval) {
        Devices.Handle h = Devices.handle(printerHandle);
        if (h == null || interval < 0) {
            return Epos2Exception.ERR_PARAM;
        }
        h.interval = interval;
        return 0;
    }
}
