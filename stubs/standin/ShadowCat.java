/*
 * Stand-in for the native side of Cat and the payment terminal behind it, used under Robolectric
 * only. Sales and completions are accepted; a void or refund is accepted while the accepted sales
 * of its service cover it. Accepted requests go to the journal (the device output file) and the
 * daily log unless they were made in training mode.
 */
package standin;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.cat.AuthorizeResult;
import com.epson.epos2.cat.Cat;
import com.epson.epos2.cat.CatStatusInfo;
import com.epson.epos2.cat.DailyLog;
import com.epson.epos2.cat.DirectIOResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

/**
 * Serves the native calls of Cat from the shared Devices state and calls back on the Cat by method
 * name, without contacting any terminal. Authorize, daily-log and DirectIO calls first check the
 * handle, service and sequence under the Devices lock. Their timeout arguments are ignored,
 * whereas the real SDK waits on the terminal up to that timeout.
 */
@Implements(value = Cat.class, isInAndroidSdk = false)
public class ShadowCat {

    // the code a declined request reports, and getOposErrorCode returns until the next accepted one
    static final int DECLINED = 111;

    @RealObject
    private Cat mRealCat;

    @Implementation
    protected int nativeEpos2CreateHandle(long[] catHandle) {
        return Devices.createHandle(mRealCat, 0, catHandle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long catHandle) {
        return Devices.destroyHandle(catHandle);
    }

    @Implementation
    protected int nativeEpos2Connect(long catHandle, String target, long timeout, Object context) {
        int status = Devices.connect(catHandle, target, timeout);
        if (status == 0) {
            Devices.callback(mRealCat, "onCatStatusUpdate", Cat.SUE_POWER_ONLINE);
        }
        return status;
    }

    @Implementation
    protected int nativeEpos2Disconnect(long catHandle) {
        return Devices.disconnect(catHandle);
    }

    @Implementation
    protected CatStatusInfo nativeEpos2GetStatus(long catHandle) {
        Devices.Handle h = Devices.handle(catHandle);
        return h == null ? null : Devices.status(CatStatusInfo.class, "connection", h.device != null ? 1 : 0);
    }

    @Implementation
    protected int nativeEpos2GetOposErrorCode(long catHandle) {
        Devices.Handle h = Devices.connected(catHandle);
        return h == null ? 0 : h.device.oposErrorCode;
    }

    @Implementation
    protected int nativeEpos2AuthorizeSale(long catHandle, int service, long totalAmount, long sequence, long timeout, int mode) {
        return authorize(catHandle, "sale", "onCatAuthorizeSales", service, totalAmount, sequence, mode);
    }

    @Implementation
    protected int nativeEpos2AuthorizeVoid(long catHandle, int service, long totalAmount, long sequence, long timeout, int mode) {
        return authorize(catHandle, "void", "onCatAuthorizeVoid", service, totalAmount, sequence, mode);
    }

    @Implementation
    protected int nativeEpos2AuthorizeRefund(long catHandle, int service, long totalAmount, long sequence, long timeout, int mode) {
        return authorize(catHandle, "refund", "onCatAuthorizeRefund", service, totalAmount, sequence, mode);
    }

    @Implementation
    protected int nativeEpos2AuthorizeCompletion(long catHandle, int service, long totalAmount, long sequence, long timeout, int mode) {
        return authorize(catHandle, "completion", "onCatAuthorizeCompletion", service, totalAmount, sequence, mode);
    }

    private static int check(long catHandle, long service, long sequence) {
        int status = Devices.reach(catHandle);
        if (status == 0 && !(Devices.in(service, Cat.SERVICE_CREDIT, Cat.SERVICE_COMMON) && Devices.in(sequence, 0, 9999))) {
            status = Epos2Exception.ERR_PARAM;
        }
        return status;
    }

    private static int authorize(long catHandle, String kind, String callback, int service, long amount, long sequence, int mode) {
        Devices.Handle h;
        int code = 0;
        synchronized (Devices.class) {
            int status = check(catHandle, service, sequence);
            if (status == 0 && amount < 0) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status != 0) {
                return status;
            }
            h = Devices.handle(catHandle);
            Devices.Device device = h.device;
            if ((kind.equals("void") || kind.equals("refund")) && amount > balance(device, service)) {
                // Approval is computed only from the requests this device has kept. With the real
                // terminal, the payment side decides.
                code = DECLINED;
            } else if (mode != Cat.TRUE) {
                device.kept.add(new Object[] {kind, service, amount, sequence});
                Devices.output(device, Arrays.asList(kind + " service " + service + " amount " + amount + " sequence " + sequence));
            }
            device.oposErrorCode = code;
        }
        Devices.callback(h.owner, callback, code, (int) sequence, service, new AuthorizeResult());
        return 0;
    }

    // the kept sales of a service less its kept voids and refunds
    private static long balance(Devices.Device device, int service) {
        long balance = 0;
        for (Object[] request : device.kept) {
            if (request[1].equals(service)) {
                long amount = (Long) request[2];
                if (request[0].equals("sale")) {
                    balance += amount;
                } else if (!request[0].equals("completion")) {
                    balance -= amount;
                }
            }
        }
        return balance;
    }

    @Implementation
    protected int nativeEpos2AccessDailyLog(long catHandle, int service, long sequence, long timeout, int mode) {
        Devices.Handle h;
        int count = 0;
        synchronized (Devices.class) {
            int status = check(catHandle, service, sequence);
            if (status != 0) {
                return status;
            }
            h = Devices.handle(catHandle);
            for (Object[] request : h.device.kept) {
                count += request[1].equals(service) ? 1 : 0;
            }
        }
        // One blank DailyLog is made per kept request of the service, so the entries carry no log
        // data, unlike the real terminal's daily log.
        DailyLog[] entries = new DailyLog[count];
        for (int i = 0; i < count; i++) {
            entries[i] = new DailyLog();
        }
        Devices.callback(h.owner, "onCatAccessDailyLog", 0, (int) sequence, service, entries, count);
        return 0;
    }

    @Implementation
    protected int nativeEpos2SendDirectIOCommand(long catHandle, long command, long data, String string, long service, int mode) {
        Devices.Handle h;
        int sequence;
        synchronized (Devices.class) {
            int status = check(catHandle, service, 0);
            if (status != 0) {
                return status;
            }
            h = Devices.handle(catHandle);
            sequence = ++h.device.directIOSequence;
        }
        // The reply echoes the given command, data and string with an empty DirectIOResult. A real
        // terminal answers with its own data.
        Devices.callback(h.owner, "onCatDirectIOCommandReply", 0, (int) command, (int) data, string, sequence, (int) service,
                new DirectIOResult());
        return 0;
    }

    @Implementation
    protected String nativeEpos2GetAdmin(long catHandle) {
        return Devices.getAdmin(catHandle);
    }

    @Implementation
    protected String nativeEpos2GetLocation(long catHandle) {
        return Devices.getLocation(catHandle);
    }
}
