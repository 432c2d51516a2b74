/*
 * Drives Cat through connect, disconnect, authorizations, the daily log, direct I/O and status
 * events, checking each result three ways: the status an Epos2Exception carries, what the
 * listeners recorded and what output returns for the target. Each assertion runs right after the
 * call with no waiting, so listener callbacks are expected to arrive before the calling method
 * returns. Expected strings are compared whole, so they pin the order of events as well as their
 * values.
 */
package com.epson.epos2.cat;

import static com.epson.epos2.TestSupport.assertStatus;
import static com.epson.epos2.TestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Devices;

@RunWith(RobolectricTestRunner.class)
public class CatTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listeners that connected sets; JUnit makes a new instance for each test, so
     * the list starts empty in every test.
     */
    private final List<String> mHeard = new ArrayList<String>();

    /** A connected terminal whose authorize, daily log and direct I/O results go to mHeard. */
    private Cat connected(String target) throws Epos2Exception {
        Cat cat = new Cat(mContext);
        // Each entry holds code, sequence and service, so one toString comparison checks both
        // values and order; the result objects are not recorded.
        cat.setAuthorizeSalesEventListener((c, code, sequence, service, result) -> mHeard.add("sale " + code + " " + sequence + " " + service));
        cat.setAuthorizeVoidEventListener((c, code, sequence, service, result) -> mHeard.add("void " + code + " " + sequence + " " + service));
        cat.setAuthorizeRefundEventListener((c, code, sequence, service, result) -> mHeard.add("refund " + code + " " + sequence + " " + service));
        cat.setAuthorizeCompletionEventListener((c, code, sequence, service, result) -> mHeard.add("completion " + code + " " + sequence + " " + service));
        // The daily log entry ends with the number of log records, not their contents.
        cat.setAccessDailyLogEventListener((c, code, sequence, service, log) -> mHeard.add("log " + code + " " + sequence + " " + service + " " + log.size()));
        cat.setDirectIOCommandReplyEventListener((c, code, command, data, string, sequence, service, result) ->
                mHeard.add("io " + code + " " + command + " " + data + " " + string + " " + sequence + " " + service));
        cat.connect(target, Cat.PARAM_DEFAULT);
        return cat;
    }

    @Test
    public void createsConnectsAndReportsStatus() throws Exception {
        Cat cat = new Cat(mContext);
        // A new object reports connection 0 before any connect, and 1 once connected.
        assertEquals(0, cat.getStauts().getConnection());
        // A null target fails with status 1, while a prefix with no name after it fails with
        // ERR_PARAM.
        assertStatus(1, () -> cat.connect(null, Cat.PARAM_DEFAULT));
        assertStatus(Epos2Exception.ERR_PARAM, () -> cat.connect("TCP:", Cat.PARAM_DEFAULT));
        cat.connect("USB:", 1000);
        assertEquals(1, cat.getStauts().getConnection());
        assertEquals(0, cat.getOposErrorCode());
        cat.disconnect();
        assertEquals(0, cat.getStauts().getConnection());
        // Once disconnected, a second disconnect and an authorization both fail with ERR_ILLEGAL.
        assertStatus(Epos2Exception.ERR_ILLEGAL, cat::disconnect);
        assertStatus(Epos2Exception.ERR_ILLEGAL, () -> cat.authorizeSales(Cat.SERVICE_CREDIT, 100, 1));
    }

    @Test
    public void saleReportsSequenceAndService() throws Exception {
        Cat cat = connected("TCP:c4");
        cat.authorizeSales(Cat.SERVICE_SUICA, 500, 9999);
        // The listener gets back the sequence passed in and service 7 for SERVICE_SUICA; 9999 is
        // accepted as a sequence, while 10000 is rejected with ERR_PARAM.
        assertEquals("[sale 0 9999 7]", mHeard.toString());
        assertEquals("sale service 7 amount 500 sequence 9999\n", output("TCP:c4"));
        assertStatus(Epos2Exception.ERR_PARAM, () -> cat.authorizeSales(Cat.SERVICE_CREDIT, 100, 10000));
    }

    @Test
    public void voidAndRefundAreAcceptedWithinTheSales() throws Exception {
        Cat cat = connected("TCP:c5");
        // Credit sales total 1000, and the void of 600 plus the refund of 400 add up to exactly
        // that, so the OPOS error code stays 0.
        cat.authorizeSales(Cat.SERVICE_CREDIT, 1000, 1);
        cat.authorizeSales(Cat.SERVICE_DEBIT, 5000, 2);
        cat.authorizeVoid(Cat.SERVICE_CREDIT, 600, 3);
        cat.authorizeRefund(Cat.SERVICE_CREDIT, 400, 4);
        assertEquals(0, cat.getOposErrorCode());
        // A further credit refund or void, even of 1, is declined: its listener still fires, with
        // the nonzero OPOS error code as its code, and nothing is added to output.
        cat.authorizeRefund(Cat.SERVICE_CREDIT, 1, 5);
        int declined = cat.getOposErrorCode();
        cat.authorizeVoid(Cat.SERVICE_CREDIT, 1, 6);
        assertEquals("[sale 0 1 0, sale 0 2 1, void 0 3 0, refund 0 4 0, refund " + declined + " 5 0, void " + declined + " 6 0]",
                mHeard.toString());
        assertEquals(true, declined != 0);
        // A debit completion after the declined calls succeeds and the OPOS error code reads 0
        // again.
        cat.authorizeCompletion(Cat.SERVICE_DEBIT, 5000, 7);
        assertEquals("completion 0 7 1", mHeard.get(6));
        assertEquals(0, cat.getOposErrorCode());
        // Only accepted operations appear, one line each in call order; services print as numbers,
        // 0 for credit and 1 for debit.
        assertEquals("sale service 0 amount 1000 sequence 1\nsale service 1 amount 5000 sequence 2\n"
                + "void service 0 amount 600 sequence 3\nrefund service 0 amount 400 sequence 4\n"
                + "completion service 1 amount 5000 sequence 7\n", output("TCP:c5"));
    }

    @Test
    public void dailyLogLeavesOutTrainingMode() throws Exception {
        Cat cat = connected("TCP:c8");
        cat.authorizeSales(Cat.SERVICE_WAON, 100, 1);
        cat.authorizeSales(Cat.SERVICE_WAON, 200, 2);
        // Sales made in training mode still reach the listener, which is why the log events sit at
        // indexes 4 and 5 of mHeard.
        cat.setTrainingMode(Cat.TRUE);
        cat.authorizeSales(Cat.SERVICE_WAON, 300, 3);
        cat.authorizeSales(Cat.SERVICE_EDY, 300, 4);
        cat.setTrainingMode(Cat.FALSE);
        cat.accessDailyLog(Cat.SERVICE_WAON, 5);
        cat.accessDailyLog(Cat.SERVICE_EDY, 6);
        // The WAON log holds 2 records, the two sales made before training mode; the EDY log holds
        // 0, as its only sale was in training mode, and output lacks both training sales.
        assertEquals("[log 0 5 8 2, log 0 6 3 0]", mHeard.subList(4, 6).toString());
        assertEquals("sale service 8 amount 100 sequence 1\nsale service 8 amount 200 sequence 2\n", output("TCP:c8"));
    }

    @Test
    public void directIOCommandIsEchoed() throws Exception {
        Cat cat = connected("TCP:c9");
        // Command, data and string come back unchanged, a null string included; sequences run 1, 2
        // in call order, and SERVICE_COMMON reports as 10.
        cat.sendDirectIOCommand(12, 34, "ping", Cat.SERVICE_COMMON);
        cat.sendDirectIOCommand(1, 2, null, Cat.SERVICE_CREDIT);
        assertEquals("[io 0 12 34 ping 1 10, io 0 1 2 null 2 0]", mHeard.toString());
    }

    @Test
    public void timeoutAndTrainingModeAreCheckedInJava() throws Exception {
        // No connect is made, so these range checks run on an unconnected object: 999000 is
        // accepted, 999001 fails with status 1 and the stored 999000 stays.
        Cat cat = new Cat(mContext);
        cat.setTimeout(999000);
        assertStatus(1, () -> cat.setTimeout(999001));
        assertEquals(999000, cat.getTimeout());
        cat.setTrainingMode(Cat.TRUE);
        // A mode of 2 fails with status 1 and the mode stays TRUE.
        assertStatus(1, () -> cat.setTrainingMode(2));
        assertEquals(Cat.TRUE, cat.getTrainingMode());
    }

    @Test
    public void statusUpdateAndConnectionEvents() throws Exception {
        Cat cat = new Cat(mContext);
        final List<String> events = new ArrayList<String>();
        cat.setStatusUpdateEventListener((c, status) -> events.add("status " + status));
        // The cast fixes the lambda's target type as ConnectionListener.
        cat.setConnectionEventListener((ConnectionListener) (c, event) -> events.add("connection " + event));
        cat.connect("COM:c11", Cat.PARAM_DEFAULT);
        Devices.raiseStatusEvent("COM:c11", Cat.SUE_LOGSTATUS_NEARFULL);
        Devices.drop("COM:c11");
        // The list pins the exact order of status and connection events across connect, the raised
        // log status and the drop; after the drop the object reports connection 0.
        assertEquals("[status 2001, status 1, status 2004, connection 2]", events.toString());
        assertEquals(0, cat.getStauts().getConnection());
    }

    @Test
    public void adminAndLocationComeFromTheDevice() throws Throwable {
        Cat cat = connected("TCP:c12");
        // Location is null until the device supplies it.
        assertNull(cat.getLocation());
        Devices.setAdminAndLocation("TCP:c12", "carol", "counter");
        assertEquals("carol counter", cat.getAdmin() + " " + cat.getLocation());
        cat.finalize();
        // The empty concatenation shows finalize left both admin and location as empty strings;
        // two nulls would have printed "nullnull".
        assertEquals("", cat.getAdmin() + cat.getLocation());
    }
}
