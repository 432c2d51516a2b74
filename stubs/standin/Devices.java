/*
 * Stand-in for the native library and the devices behind it, used under Robolectric only: the
 * state the shadows share (handles, connections, command buffers, devices, output files) and the
 * control that tests, the example and anyone trying the library use to act as a device would.
 * It is no driver and makes no device bytes.
 */
package standin;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.cat.Cat;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.storage.ConnectionInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Devices {

    static final int PARAM_DEFAULT = -2;
    static final int EVENT_DISCONNECT = 2;
    static final int SUE_POWER_OFF_OFFLINE = 2004;

    /** What the native side keeps for a handle. */
    static class Handle {
        final Object owner;
        final int model;
        final List<String> buffer = new ArrayList<String>();
        final Set<Integer> openLines = new HashSet<Integer>();
        int nextLineId = 0;
        long interval = 0;
        Device device = null;

        Handle(Object owner, int model) {
            this.owner = owner;
            this.model = model;
        }
    }

    /** A device, one per target, shared by every handle connected to it. */
    static class Device {
        final String target;
        final List<Handle> handles = new ArrayList<Handle>();
        String admin = null;
        String location = null;
        // printer
        int jobNumber = 0;
        final Set<String> printedJobs = new HashSet<String>();
        final int[] counters = new int[2];
        final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
        final Map<Integer, String> units = new HashMap<Integer, String>();
        // payment terminal
        final List<Object[]> kept = new ArrayList<Object[]>();
        int oposErrorCode = 0;
        int directIOSequence = 0;

        Device(String target) {
            this.target = target;
            units.put(1, "1.00");
            units.put(2, "1.00");
        }
    }

    private static final Map<Long, Handle> mHandles = new HashMap<Long, Handle>();
    private static final Map<String, Device> mDevices = new HashMap<String, Device>();
    private static long mNextHandle = 1;

    static synchronized int createHandle(Object owner, int model, long[] bufHandle) {
        if (bufHandle == null || bufHandle.length < 1) {
            return Epos2Exception.ERR_PARAM;
        }
        bufHandle[0] = mNextHandle++;
        mHandles.put(bufHandle[0], new Handle(owner, model));
        return 0;
    }

    static synchronized int destroyHandle(long handle) {
        Handle h = mHandles.remove(handle);
        if (h == null) {
            return Epos2Exception.ERR_PARAM;
        }
        if (h.device != null) {
            h.device.handles.remove(h);
        }
        return 0;
    }

    static synchronized Handle handle(long handle) {
        return mHandles.get(handle);
    }

    /** The handle when it is connected, else null. */
    static synchronized Handle connected(long handle) {
        Handle h = mHandles.get(handle);
        return (h != null && h.device != null) ? h : null;
    }

    /** 0 when the handle exists and is connected; else ERR_PARAM or ERR_ILLEGAL. */
    static synchronized int reach(long handle) {
        Handle h = mHandles.get(handle);
        return h == null ? Epos2Exception.ERR_PARAM : (h.device == null ? Epos2Exception.ERR_ILLEGAL : 0);
    }

    static synchronized int connect(long handle, String target, long timeout) {
        Handle h = mHandles.get(handle);
        if (h == null || target == null || !target.matches("(TCP|BT|COM):.+|USB:.*")
                || !inOrDefault(timeout, 0, 60000)) {
            return Epos2Exception.ERR_PARAM;
        }
        if (h.device != null) {
            return Epos2Exception.ERR_ILLEGAL;
        }
        Device device = device(target);
        device.handles.add(h);
        h.device = device;
        return 0;
    }

    static synchronized int disconnect(long handle) {
        Handle h = mHandles.get(handle);
        if (h == null) {
            return Epos2Exception.ERR_PARAM;
        }
        if (h.device == null) {
            return Epos2Exception.ERR_ILLEGAL;
        }
        h.device.handles.remove(h);
        h.device = null;
        return 0;
    }

    /** Appends one line to the handle's command buffer and returns 0; ERR_PARAM when a check failed. */
    static synchronized int add(long handle, boolean valid, String line) {
        Handle h = mHandles.get(handle);
        if (h == null || !valid) {
            return Epos2Exception.ERR_PARAM;
        }
        h.buffer.add(line);
        return 0;
    }

    static synchronized int clearCommandBuffer(long handle) {
        Handle h = mHandles.get(handle);
        if (h == null) {
            return Epos2Exception.ERR_PARAM;
        }
        h.buffer.clear();
        h.openLines.clear();
        return 0;
    }

    static synchronized String getAdmin(long handle) {
        Handle h = connected(handle);
        return h == null ? null : h.device.admin;
    }

    static synchronized String getLocation(long handle) {
        Handle h = connected(handle);
        return h == null ? null : h.device.location;
    }

    static boolean in(long value, long min, long max) {
        return min <= value && value <= max;
    }

    static boolean inOrDefault(long value, long min, long max) {
        return value == PARAM_DEFAULT || in(value, min, max);
    }

    /** Appends lines to the device's output file: the printer's paper, the display's screen, the terminal's journal. */
    static synchronized void output(Device device, List<String> lines) {
        try (FileWriter writer = new FileWriter(outputFile(device.target), true)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a status object with its private fields set, as JNI would. */
    static <T> T status(Class<T> cls, Object... nameValues) {
        try {
            T status = cls.getDeclaredConstructor().newInstance();
            for (int i = 0; i < nameValues.length; i += 2) {
                Field field = cls.getDeclaredField((String) nameValues[i]);
                field.setAccessible(true);
                field.set(status, nameValues[i + 1]);
            }
            return status;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the owner's private on... method, as the native side does. */
    static void callback(Object owner, String name, Object... args) {
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(owner, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no callback " + name);
    }

    // ---- control ----

    /**
     * The device output file of a target, in the folder that ConnectionInfo recorded.
     * @param target The target the device was connected as, such as "TCP:127.0.0.1".
     * @return The file; it exists once the device received something.
     */
    public static File outputFile(String target) {
        return new File(ConnectionInfo.getStoragePath(), target.replaceAll("[^A-Za-z0-9.-]", "_") + ".txt");
    }

    /**
     * Sets the administrator and the location a device reports.
     * @param target The device's target.
     * @param admin The administrator.
     * @param location The location.
     */
    public static synchronized void setAdminAndLocation(String target, String admin, String location) {
        Device device = device(target);
        device.admin = admin;
        device.location = location;
    }

    /**
     * Drops a device: each handle connected to it is disconnected and gets onConnection(EVENT_DISCONNECT);
     * a payment terminal's handles get onCatStatusUpdate(SUE_POWER_OFF_OFFLINE) before.
     * @param target The device's target.
     */
    public static void drop(String target) {
        List<Handle> dropped;
        synchronized (Devices.class) {
            Device device = device(target);
            dropped = new ArrayList<Handle>(device.handles);
            for (Handle h : dropped) {
                h.device = null;
            }
            device.handles.clear();
        }
        for (Handle h : dropped) {
            if (h.owner instanceof Cat) {
                callback(h.owner, "onCatStatusUpdate", SUE_POWER_OFF_OFFLINE);
            }
            callback(h.owner, "onConnection", EVENT_DISCONNECT);
        }
    }

    /**
     * Raises a status event on a device: printers get onPtrStatusChange(event), payment terminals
     * onCatStatusUpdate(event).
     * @param target The device's target.
     * @param event The event.
     */
    public static void raiseStatusEvent(String target, int event) {
        List<Handle> handles;
        synchronized (Devices.class) {
            handles = new ArrayList<Handle>(device(target).handles);
        }
        for (Handle h : handles) {
            if (h.owner instanceof Printer) {
                callback(h.owner, "onPtrStatusChange", event);
            } else if (h.owner instanceof Cat) {
                callback(h.owner, "onCatStatusUpdate", event);
            }
        }
    }

    private static Device device(String target) {
        Device device = mDevices.get(target);
        if (device == null) {
            device = new Device(target);
            mDevices.put(target, device);
        }
        return device;
    }
}
