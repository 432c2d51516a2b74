/*
 * Stand-in for the native side of Printer and the printer behind it, used under Robolectric
 * only. Each native checks what it is given as the javadoc says; add commands queue one readable
 * line each; a send prints the buffer under a job header into the device output file.
 */
package standin;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the native calls of Printer from the shared Devices state, mostly under the Devices lock.
 * Add commands check their arguments and queue readable lines, and sendData writes those lines
 * under a job header to the device output. Settings, maintenance counters and firmware unit
 * versions are kept per device rather than read from a printer. Status reports only connection and
 * online, both taken from whether the handle has a device.
 */
@Implements(value = Printer.class, isInAndroidSdk = false)
public class ShadowPrinter extends ShadowCommonPrinter {

    // series constant to model name, as the series' javadoc names it
    static final String[] MODELS = {
        "TM-m10", "TM-m30", "TM-P20", "TM-P60", "TM-P60II", "TM-P80", "TM-T20", "TM-T60", "TM-T70",
        "TM-T81", "TM-T82", "TM-T83", "TM-T88", "TM-T90", "TM-T90KP", "TM-U220", "TM-U330", "TM-L90",
        "TM-H6000", "TM-T83III", "TM-T100", null, "TM-M30ii", "TS-100", "TM-M50"
    };

    // progress of the running or last firmware write, in millionths
    private static volatile int mWriteProgress = 0;

    @RealObject
    private Printer mRealPrinter;

    @Implementation
    protected int nativeEpos2CreateHandle(int printerSeries, int lang, long[] bufHandle) {
        if (!Devices.in(printerSeries, 0, MODELS.length - 1) || MODELS[printerSeries] == null
                || !(lang == Printer.MODEL_ANK || lang == Printer.MODEL_KANJI)) {
            return Epos2Exception.ERR_PARAM;
        }
        return Devices.createHandle(mRealPrinter, printerSeries, bufHandle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long printerHandle) {
        return Devices.destroyHandle(printerHandle);
    }

    @Implementation
    protected int nativeEpos2Connect(long printerHandle, String target, long timeout, Object context) {
        return Devices.connect(printerHandle, target, timeout);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long printerHandle) {
        return Devices.disconnect(printerHandle);
    }

    @Implementation
    protected PrinterStatusInfo nativeEpos2GetStatus(long printerHandle) {
        Devices.Handle h = Devices.handle(printerHandle);
        return h == null ? null : status(h);
    }

    private static PrinterStatusInfo status(Devices.Handle h) {
        int connected = h.device != null ? 1 : 0;
        return Devices.status(PrinterStatusInfo.class, "connection", connected, "online", connected);
    }

    @Implementation
    protected int nativeEpos2SendData(long printerHandle, long timeout, String printJobId, int type) {
        Devices.Handle h;
        String jobId;
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0 && !Devices.inOrDefault(timeout, 0, 600000)) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status != 0) {
                return status;
            }
            h = Devices.handle(printerHandle);
            Devices.Device device = h.device;
            jobId = (printJobId == null || printJobId.isEmpty()) ? String.valueOf(++device.jobNumber) : printJobId;
            List<String> paper = new ArrayList<String>();
            paper.add("== job " + jobId + " ==");
            paper.addAll(h.buffer);
            Devices.output(device, paper);
            device.printedJobs.add(jobId);
            // The paper-feed counter grows by one per queued line and the autocutter counter by
            // one per cutting feed. Neither reflects the paper actually fed, as a real printer's
            // counters do.
            device.counters[Printer.MAINTENANCE_COUNTER_PAPERFEED] += h.buffer.size();
            device.counters[Printer.MAINTENANCE_COUNTER_AUTOCUTTER] += count(h.buffer, "feed " + Printer.FEED_CUTTING);
        }
        Devices.callback(h.owner, "onPtrReceive", 0, status(h), jobId);
        return 0;
    }

    private static int count(List<String> lines, String line) {
        int count = 0;
        for (String each : lines) {
            count += each.equals(line) ? 1 : 0;
        }
        return count;
    }

    @Implementation
    protected int nativeEpos2RequestPrintJobStatus(long printerHandle, String printJobId) {
        int status = Devices.reach(printerHandle);
        if (status != 0) {
            return status;
        }
        Devices.Handle h = Devices.handle(printerHandle);
        // Only jobs sent through this handle's device are known, and any other id gives
        // ERR_NOT_FOUND. A known job always reports 0 rather than a status read from a printer.
        if (!h.device.printedJobs.contains(printJobId)) {
            return Epos2Exception.ERR_NOT_FOUND;
        }
        Devices.callback(h.owner, "onPtrReceive", 0, status(h), printJobId);
        return 0;
    }

    @Implementation
    protected int nativeEpos2AddHLine(long printerHandle, long x1, long x2, int style) {
        return Devices.add(printerHandle, x1 >= 0 && Devices.in(x2, 1, 65535) && Devices.inOrDefault(style, 0, Integer.MAX_VALUE),
                "hline " + x1 + " " + x2 + " " + style);
    }

    @Implementation
    protected int nativeEpos2AddVLineBegin(long printerHandle, long x, int style, int[] lineId) {
        synchronized (Devices.class) {
            Devices.Handle h = Devices.handle(printerHandle);
            if (h == null || lineId == null || lineId.length < 1 || x < 0 || !Devices.inOrDefault(style, 0, Integer.MAX_VALUE)) {
                return Epos2Exception.ERR_PARAM;
            }
            int id = h.nextLineId;
            h.nextLineId = (h.nextLineId + 1) % 10000;
            h.openLines.add(id);
            lineId[0] = id;
            return Devices.add(printerHandle, true, "vline-begin " + x + " " + style + " " + id);
        }
    }

    @Implementation
    protected int nativeEpos2AddVLineEnd(long printerHandle, int lineId) {
        synchronized (Devices.class) {
            Devices.Handle h = Devices.handle(printerHandle);
            return Devices.add(printerHandle, h != null && h.openLines.remove(lineId), "vline-end " + lineId);
        }
    }

    @Implementation
    protected int nativeEpos2AddSound(long printerHandle, int pattern, long repeat, long cycle) {
        return Devices.add(printerHandle, Devices.inOrDefault(pattern, 0, 17) && Devices.inOrDefault(repeat, 0, 255)
                && Devices.inOrDefault(cycle, 1, Integer.MAX_VALUE), "sound " + pattern + " " + repeat + " " + cycle);
    }

    @Implementation
    protected int nativeEpos2AddFeedPosition(long printerHandle, int position) {
        return Devices.add(printerHandle, Devices.in(position, Printer.FEED_PEELING, Printer.FEED_NEXT_TOF), "feed " + position);
    }

    @Implementation
    protected int nativeEpos2AddLayout(long printerHandle, int type, long width, long height, long marginTop,
                                       long marginBottom, long offsetCut, long offsetLabel) {
        return Devices.add(printerHandle, Devices.in(type, Printer.LAYOUT_RECEIPT, Printer.LAYOUT_RECEIPT_BM),
                "layout " + type + " " + width + " " + height + " " + marginTop + " " + marginBottom + " " + offsetCut + " " + offsetLabel);
    }

    @Implementation
    protected int nativeEpos2AddRotateBegin(long printerHandle) {
        return Devices.add(printerHandle, true, "rotate-begin");
    }

    @Implementation
    protected int nativeEpos2AddRotateEnd(long printerHandle) {
        return Devices.add(printerHandle, true, "rotate-end");
    }

    @Implementation
    protected int nativeEpos2ForceStopSound(long printerHandle, int timeout) {
        // The timeout is ignored, and the line only goes to the device output rather than to a
        // printer.
        return force(printerHandle, "force stop-sound");
    }

    @Implementation
    protected int nativeEpos2ForceCommand(long printerHandle, byte[] command, int timeout) {
        if (command == null || !Devices.inOrDefault(timeout, 0, 20000)) {
            return Epos2Exception.ERR_PARAM;
        }
        return force(printerHandle, "force command " + Arrays.toString(command));
    }

    private static int force(long printerHandle, String line) {
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0) {
                Devices.output(Devices.handle(printerHandle).device, Arrays.asList(line));
            }
            return status;
        }
    }

    @Implementation
    protected String nativeEpos2GetAdmin(long printerHandle) {
        return Devices.getAdmin(printerHandle);
    }

    @Implementation
    protected String nativeEpos2GetLocation(long printerHandle) {
        return Devices.getLocation(printerHandle);
    }

    @Implementation
    protected int nativeEpos2GetMaintenanceCounter(long printerHandle, int timeout, int counterType, int[] result) {
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0 && (!Devices.in(counterType, 0, 1) || result == null || result.length < 1)) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status == 0) {
                result[0] = Devices.handle(printerHandle).device.counters[counterType];
            }
            return status;
        }
    }

    @Implementation
    protected int nativeEpos2ResetMaintenanceCounter(long printerHandle, int timeout, int counterType) {
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0 && !Devices.in(counterType, 0, 1)) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status == 0) {
                Devices.handle(printerHandle).device.counters[counterType] = 0;
            }
            return status;
        }
    }

    @Implementation
    protected int nativeEpos2GetPrinterSetting(long printerHandle, int timeout, int settingType, int[] result) {
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0 && (!Devices.in(settingType, Printer.SETTING_PAPERWIDTH, Printer.SETTING_PRINTSPEED)
                    || result == null || result.length < 1)) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status == 0) {
                Integer value = Devices.handle(printerHandle).device.settings.get(settingType);
                // An unset type reads as 80 mm width, density 100 or speed 1 here, not as the
                // printer's actual setting.
                result[0] = value != null ? value : initialSetting(settingType);
            }
            return status;
        }
    }

    private static int initialSetting(int settingType) {
        switch (settingType) {
            case Printer.SETTING_PAPERWIDTH:
                return Printer.SETTING_PAPERWIDTH_80_0;
            case Printer.SETTING_PRINTDENSITY:
                return Printer.SETTING_PRINTDENSITY_100;
            default:
                return Printer.SETTING_PRINTSPEED_1;
        }
    }

    @Implementation
    protected int nativeEpos2SetPrinterSetting(long printerHandle, int timeout, int[] settingTypes, int[] values) {
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status != 0) {
                return status;
            }
            if (settingTypes == null || values == null || settingTypes.length != values.length) {
                return Epos2Exception.ERR_PARAM;
            }
            for (int i = 0; i < settingTypes.length; i++) {
                if (!validSetting(settingTypes[i], values[i])) {
                    return Epos2Exception.ERR_PARAM;
                }
            }
            for (int i = 0; i < settingTypes.length; i++) {
                Devices.handle(printerHandle).device.settings.put(settingTypes[i], values[i]);
            }
            return 0;
        }
    }

    private static boolean validSetting(int type, int value) {
        switch (type) {
            case Printer.SETTING_PAPERWIDTH:
                return value == Printer.SETTING_PAPERWIDTH_58_0 || value == Printer.SETTING_PAPERWIDTH_60_0
                        || value == Printer.SETTING_PAPERWIDTH_80_0;
            case Printer.SETTING_PRINTDENSITY:
                return value == Printer.SETTING_PRINTDENSITY_DIP
                        || Devices.in(value, Printer.SETTING_PRINTDENSITY_70, Printer.SETTING_PRINTDENSITY_95)
                        || Devices.in(value, Printer.SETTING_PRINTDENSITY_100, Printer.SETTING_PRINTDENSITY_130);
            case Printer.SETTING_PRINTSPEED:
                return Devices.in(value, Printer.SETTING_PRINTSPEED_1, Printer.SETTING_PRINTSPEED_14);
            default:
                return false;
        }
    }

    @Implementation
    protected int nativeEpos2GetFirmwareInformation(long printerHandle, int timeout, String[] data) {
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0 && (data == null || data.length < 1)) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status != 0) {
                return status;
            }
            Devices.Handle h = Devices.handle(printerHandle);
            StringBuilder units = new StringBuilder();
            for (Map.Entry<Integer, String> unit : h.device.units.entrySet()) {
                units.append(units.length() == 0 ? "" : ", ")
                        .append("{\"id\": ").append(unit.getKey()).append(", \"version\": \"").append(unit.getValue()).append("\"}");
            }
            data[0] = "{\"model\": \"" + MODELS[h.model] + "\", \"version\": \"" + h.device.units.get(1)
                    + "\", \"units\": [" + units + "]}";
            return 0;
        }
    }

    @Implementation
    protected int nativeEpos2WriteFirmwareImage(long printerHandle, byte[] data, boolean isProgressQuery) {
        if (isProgressQuery) {
            return mWriteProgress;
        }
        synchronized (Devices.class) {
            int status = Devices.reach(printerHandle);
            if (status == 0 && data == null) {
                status = Epos2Exception.ERR_PARAM;
            }
            if (status != 0) {
                return status;
            }
            Map<Integer, String> units = Devices.handle(printerHandle).device.units;
            // each area: "AREA id version size\n" then size bytes; checked whole before a unit is written
            Map<Integer, String> written = new HashMap<Integer, String>();
            int offset = 0;
            while (offset < data.length) {
                int end = offset;
                while (end < data.length && data[end] != '\n') {
                    end++;
                }
                String[] area = new String(data, offset, end - offset, StandardCharsets.US_ASCII).split(" ");
                if (area.length != 4 || !area[0].equals("AREA") || end == data.length) {
                    return Epos2Exception.ERR_PARAM;
                }
                try {
                    int id = Integer.parseInt(area[1]);
                    int size = Integer.parseInt(area[3]);
                    if (!units.containsKey(id) || size < 0 || size > data.length - end - 1) {
                        return Epos2Exception.ERR_PARAM;
                    }
                    written.put(id, area[2]);
                    offset = end + 1 + size;
                } catch (NumberFormatException e) {
                    return Epos2Exception.ERR_PARAM;
                }
            }
            if (written.isEmpty()) {
                return Epos2Exception.ERR_PARAM;
            }
            units.putAll(written);
            mWriteProgress = 1000000;
            return 0;
        }
    }
}
