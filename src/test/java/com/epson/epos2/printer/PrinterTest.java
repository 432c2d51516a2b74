/*
 * Tests the printer's life cycle and command queue against simulated devices that keep state for
 * each target. Commands are queued on a connected printer, sent as numbered jobs, and checked
 * through the text that output returns for the target; rejected calls are expected to add nothing.
 * Other tests control a device directly through Devices, raising status events, dropping the
 * connection or setting admin data, and check what reaches the listeners. Further tests cover each
 * argument range check, the counter and setting round trips done through listeners, and the log
 * lines that a public call writes.
 */
package com.epson.epos2.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.epson.epos2.TestSupport.assertStatus;
import static com.epson.epos2.TestSupport.output;

import android.content.Context;
import android.util.Log;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Devices;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The printer is created for a known series and language but left unconnected, for tests that
     * check state before connect.
     */
    private Printer printer() throws Epos2Exception {
        return new Printer(Printer.TM_M30, Printer.MODEL_ANK, mContext);
    }

    private Printer connected(String target) throws Epos2Exception {
        Printer printer = printer();
        printer.connect(target, Printer.PARAM_DEFAULT);
        return printer;
    }

    /**
     * Each receive is recorded as code, connection state and job id. For example, "0 1 1" means
     * success while connected, for job "1".
     */
    private static List<String> receiveInto(Printer printer) {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        printer.setReceiveEventListener(new ReceiveListener() {
            @Override
            public void onPtrReceive(Printer p, int code, PrinterStatusInfo status, String jobId) {
                received.add(code + " " + status.getConnection() + " " + jobId);
            }
        });
        return received;
    }

    @Test
    public void createsForAKnownSeriesOnly() throws Exception {
        // A new printer reports connection 0, because creating it does not connect.
        assertEquals(0, new Printer(Printer.TM_M50, Printer.MODEL_KANJI, mContext).getStatus().getConnection());
        assertStatus(Epos2Exception.ERR_PARAM, () -> new Printer(21, Printer.MODEL_ANK, mContext));
        assertStatus(Epos2Exception.ERR_PARAM, () -> new Printer(Printer.TM_T88, 2, mContext));
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        Printer printer = printer();
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.connect(null, Printer.PARAM_DEFAULT));
        // Only targets starting with TCP:, BT: or COM: followed by an address, or with USB:, are
        // accepted, so an IP: prefix fails the parameter check.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.connect("IP:127.0.0.1", Printer.PARAM_DEFAULT));
        assertStatus(Epos2Exception.ERR_ILLEGAL, printer::disconnect);
        // 60000 is the highest timeout that connect accepts.
        printer.connect("TCP:p2", 60000);
        // A second connect on a handle that is already connected fails as illegal, even when the
        // target is the same.
        assertStatus(Epos2Exception.ERR_ILLEGAL, () -> printer.connect("TCP:p2", Printer.PARAM_DEFAULT));
        printer.disconnect();
        assertStatus(Epos2Exception.ERR_ILLEGAL, printer::disconnect);
    }

    @Test
    public void statusFollowsTheConnection() throws Exception {
        Printer printer = connected("TCP:p3");
        PrinterStatusInfo status = printer.getStatus();
        assertEquals(1, status.getConnection());
        assertEquals(1, status.getOnline());
        printer.disconnect();
        assertEquals(0, printer.getStatus().getConnection());
    }

    @Test
    public void printsQueuedLinesUnderJobHeaderAndReportsReceive() throws Exception {
        Printer printer = connected("TCP:p4");
        List<String> received = receiveInto(printer);
        printer.addHLine(0, 200, Printer.PARAM_DEFAULT);
        printer.addFeedPosition(Printer.FEED_CUTTING);
        printer.sendData(Printer.PARAM_DEFAULT);
        // Each device numbers its jobs from 1, and the hline's PARAM_DEFAULT style is written out
        // as -2.
        assertEquals("== job 1 ==\nhline 0 200 -2\nfeed 1\n", output("TCP:p4"));
        assertEquals("[0 1 1]", received.toString());
        printer.clearCommandBuffer();
        // The buffer was cleared, so only the header of job 2 is written. 600000 is the highest
        // timeout that sendData accepts.
        printer.sendData(600000);
        assertEquals("== job 1 ==\nhline 0 200 -2\nfeed 1\n== job 2 ==\n", output("TCP:p4"));
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.sendData(600001));
        printer.disconnect();
        assertStatus(Epos2Exception.ERR_ILLEGAL, () -> printer.sendData(Printer.PARAM_DEFAULT));
    }

    @Test
    public void requestPrintJobStatusOfPrintedAndUnknownJobs() throws Exception {
        Printer printer = connected("TCP:p5");
        // Sending an empty buffer still makes job 1, which gives the status request a printed job
        // to find.
        printer.sendData(Printer.PARAM_DEFAULT);
        // The listener is registered after the send, so the only entry it records comes from the
        // status request.
        List<String> received = receiveInto(printer);
        printer.requestPrintJobStatus("1");
        assertEquals("[0 1 1]", received.toString());
        assertStatus(Epos2Exception.ERR_NOT_FOUND, () -> printer.requestPrintJobStatus("job-2"));
        printer.disconnect();
        // checked in Java: the native side would answer ERR_ILLEGAL for a disconnected printer
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.requestPrintJobStatus("bad id"));
        // This id has 31 characters, one too many, and the length check also runs before the
        // connection check.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.requestPrintJobStatus("0123456789012345678901234567890"));
    }

    @Test
    public void ruledLinesPairBeginAndEnd() throws Exception {
        Printer printer = connected("TCP:p6");
        int[] first = new int[1];
        int[] second = new int[1];
        // The line id comes back through the one-element array, and a later addVLineEnd needs that
        // id.
        printer.addVLineBegin(10, Printer.PARAM_DEFAULT, first);
        printer.addVLineBegin(20, 1, second);
        assertTrue(first[0] != second[0] && second[0] >= 0 && second[0] <= 9999);
        printer.addVLineEnd(first[0]);
        // The first end closed this line, so its id is no longer open, and a second end is
        // rejected.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.addVLineEnd(first[0]));
        // A width of 65536 is out of range, and the rejected line does not appear in the output
        // below.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.addHLine(0, 65536, 0));
        printer.sendData(Printer.PARAM_DEFAULT);
        // The two begins and the end are written in the order they were added, not paired or
        // reordered.
        assertEquals("== job 1 ==\nvline-begin 10 -2 " + first[0] + "\nvline-begin 20 1 " + second[0]
                + "\nvline-end " + first[0] + "\n", output("TCP:p6"));
    }

    @Test
    public void soundFeedLayoutAndRotateAreQueued() throws Exception {
        Printer printer = connected("TCP:p7");
        printer.addSound(Printer.PATTERN_A, Printer.PARAM_DEFAULT, 1000);
        printer.addFeedPosition(Printer.FEED_NEXT_TOF);
        printer.addLayout(Printer.LAYOUT_LABEL, 580, 300, 0, 0, 0, 0);
        printer.addRotateBegin();
        printer.addRotateEnd();
        // Pattern 18, feed position 4 and layout type 4 are each rejected, and none of the three
        // reaches the output.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.addSound(18, 1, 1));
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.addFeedPosition(4));
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.addLayout(4, 580, 300, 0, 0, 0, 0));
        printer.sendData(Printer.PARAM_DEFAULT);
        // PATTERN_A is written as 1, FEED_NEXT_TOF as 3 and LAYOUT_LABEL as 1. The sound's default
        // repeat count is written as -2.
        assertEquals("== job 1 ==\nsound 1 -2 1000\nfeed 3\nlayout 1 580 300 0 0 0 0\nrotate-begin\nrotate-end\n",
                output("TCP:p7"));
    }

    @Test
    public void forceCommandsAreWrittenAtOnce() throws Exception {
        Printer printer = connected("TCP:p11");
        // This line stays in the buffer because nothing sends it, so the output shows only the
        // force commands.
        printer.addHLine(0, 10, 0);
        printer.forceStopSound(Printer.PARAM_DEFAULT);
        printer.forceCommand(new byte[] {0x1b, 0x40}, 1000);
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.forceCommand(new byte[] {0x1b, 0x40}, 20001));
        // Force commands skip the job header, and their bytes appear as decimals, so 0x1b and 0x40
        // become 27 and 64.
        assertEquals("force stop-sound\nforce command [27, 64]\n", output("TCP:p11"));
        printer.disconnect();
        assertStatus(Epos2Exception.ERR_ILLEGAL, () -> printer.forceStopSound(Printer.PARAM_DEFAULT));
    }

    @Test
    public void statusChangeAndConnectionEventsReachTheListeners() throws Exception {
        Printer printer = connected("TCP:p12");
        final List<String> events = new ArrayList<String>();
        printer.setStatusChangeEventListener((p, event) -> events.add("status " + event));
        printer.setConnectionEventListener((ConnectionListener) (p, event) -> events.add("connection " + event + " " + (p == printer)));
        Devices.raiseStatusEvent("TCP:p12", Printer.EVENT_BATTERY_EMPTY);
        Devices.drop("TCP:p12");
        // Devices calls the listeners on the calling thread, so both events are in the list before
        // the assertion. The battery-empty event arrives as 11, the drop arrives as event 2, and
        // the callback gets this same printer.
        assertEquals("[status 11, connection 2 true]", events.toString());
        assertEquals(0, printer.getStatus().getConnection());
    }

    @Test
    public void adminAndLocationComeFromTheDevice() throws Throwable {
        Printer printer = connected("TCP:p13");
        // The device's admin is null until it is set for the target.
        assertNull(printer.getAdmin());
        Devices.setAdminAndLocation("TCP:p13", "alice", "till 3");
        assertEquals("alice", printer.getAdmin());
        assertEquals("till 3", printer.getLocation());
        printer.finalize();
        // After finalize, the getters return empty strings instead of the device's values.
        assertEquals("", printer.getAdmin());
        assertEquals("", printer.getLocation());
    }

    @Test
    public void maintenanceCountersCountPrintedLinesAndReset() throws Exception {
        Printer printer = connected("TCP:p14");
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        MaintenanceCounterListener listener = new MaintenanceCounterListener() {
            @Override
            public void onGetMaintenanceCounter(int code, int type, int value) {
                heard.add(code + " " + type + " " + value);
            }

            @Override
            public void onResetMaintenanceCounter(int code, int type) {
                heard.add(code + " " + type);
            }
        };
        printer.addHLine(0, 10, 0);
        printer.addFeedPosition(Printer.FEED_CUTTING);
        printer.sendData(Printer.PARAM_DEFAULT);
        printer.sendData(Printer.PARAM_DEFAULT);
        printer.getMaintenanceCounter(Printer.PARAM_DEFAULT, Printer.MAINTENANCE_COUNTER_PAPERFEED, listener);
        // Two sends of one line with a cut raise the paper feed counter (type 0) to 4 and the
        // autocutter counter (type 1) to 2.
        assertEquals("0 0 4", heard.poll(10, TimeUnit.SECONDS));
        printer.getMaintenanceCounter(5000, Printer.MAINTENANCE_COUNTER_AUTOCUTTER, listener);
        assertEquals("0 1 2", heard.poll(10, TimeUnit.SECONDS));
        printer.resetMaintenanceCounter(60000, Printer.MAINTENANCE_COUNTER_PAPERFEED, listener);
        assertEquals("0 0", heard.poll(10, TimeUnit.SECONDS));
        printer.getMaintenanceCounter(Printer.PARAM_DEFAULT, Printer.MAINTENANCE_COUNTER_PAPERFEED, listener);
        // Resetting the paper feed counter sets it to 0. The autocutter counter is left as it was.
        assertEquals("0 0 0", heard.poll(10, TimeUnit.SECONDS));
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.getMaintenanceCounter(Printer.PARAM_DEFAULT, Printer.MAINTENANCE_COUNTER_OTHER, listener));
        // 5000 was accepted above and 4999 is rejected, so 5000 is the lowest timeout these calls
        // accept.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.resetMaintenanceCounter(4999, Printer.MAINTENANCE_COUNTER_PAPERFEED, listener));
    }

    @Test
    public void printerSettingsAreStoredAndReadBack() throws Exception {
        Printer printer = connected("TCP:p15");
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        PrinterSettingListener listener = new PrinterSettingListener() {
            @Override
            public void onGetPrinterSetting(int code, int type, int value) {
                heard.add(code + " " + type + " " + value);
            }

            @Override
            public void onSetPrinterSetting(int code) {
                heard.add("set " + code);
            }
        };
        printer.getPrinterSetting(Printer.PARAM_DEFAULT, Printer.SETTING_PAPERWIDTH, listener);
        // With no setting stored yet, the paper width reads back as 80.0 mm.
        assertEquals("0 0 " + Printer.SETTING_PAPERWIDTH_80_0, heard.poll(10, TimeUnit.SECONDS));
        printer.setPrinterSetting(Printer.PARAM_DEFAULT, Collections.singletonMap(Printer.SETTING_PRINTSPEED, Printer.SETTING_PRINTSPEED_5), listener);
        assertEquals("set 0", heard.poll(10, TimeUnit.SECONDS));
        printer.getPrinterSetting(Printer.PARAM_DEFAULT, Printer.SETTING_PRINTSPEED, listener);
        // The stored speed reads back under type 2 with value 5.
        assertEquals("0 2 5", heard.poll(10, TimeUnit.SECONDS));
        printer.setPrinterSetting(Printer.PARAM_DEFAULT, Collections.singletonMap(Printer.SETTING_PRINTSPEED, 15), listener);
        // An unknown speed value of 15 passes the call and comes back as ERR_PARAM through the
        // listener. The timeout of 60001 just below is rejected at call time.
        assertEquals("set " + Epos2Exception.ERR_PARAM, heard.poll(10, TimeUnit.SECONDS));
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.setPrinterSetting(60001,
                Collections.singletonMap(Printer.SETTING_PRINTSPEED, Printer.SETTING_PRINTSPEED_1), listener));
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.getPrinterSetting(Printer.PARAM_DEFAULT, Printer.SETTING_OTHER, listener));
    }

    @Test
    public void publicCallsWriteLogEntries() throws Exception {
        Printer printer = printer();
        // The log is cleared here so that only the connect call's entries are checked, not those
        // written while the printer was created.
        ShadowLog.clear();
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.connect(null, 1000));
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("epos2")) {
            assertEquals(Log.INFO, item.type);
            // Handle numbers come from a counter that keeps running across tests, so they are
            // masked before comparing.
            lines.add(item.msg.replaceAll("handle=\\d+", "handle=H"));
        }
        // A failed call writes three INFO lines in order: call with the arguments, exception with
        // its status, and return with the result. The status 1 is the ERR_PARAM the call threw.
        assertEquals("[call connect handle=H null 1000, exception connect handle=H status=1 "
                + new Epos2Exception(1) + ", return connect handle=H result=1 null 1000]", lines.toString());
    }
}
