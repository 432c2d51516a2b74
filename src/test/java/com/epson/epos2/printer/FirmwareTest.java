/*
 * Tests firmware list download, firmware information reads, updates and verification against a
 * local HTTP server that serves a temporary folder of packaged firmware images. Before each test,
 * three versions are packaged under one request model and the server's URL goes into the system
 * property firmware.server.url; after each test, both are undone. Every test drives a connected
 * printer and reads the listener's callbacks back as short strings from one blocking queue, in the
 * order they arrived. Updates and verifications depend on each other: a verification compares
 * against the image an earlier update left behind.
 */
package com.epson.epos2.printer;

import static com.epson.epos2.TestSupport.assertStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Each callback that ends an operation adds one line such as "list 0" or "update 0 12", so a
     * test can assert the next outcome with one string compare.
     */
    private final BlockingQueue<String> mHeard = new LinkedBlockingQueue<String>();
    /**
     * Progress values are kept apart from the queue, so progress calls never get between two
     * outcome lines.
     */
    private final List<Float> mProgress = Collections.synchronizedList(new ArrayList<Float>());
    private final List<FirmwareInfo[]> mLists = Collections.synchronizedList(new ArrayList<FirmwareInfo[]>());
    private final FirmwareUpdateListener mListener = new FirmwareUpdateListener() {
        @Override
        public void onDownloadFirmwareList(int code, FirmwareInfo[] list) {
            mLists.add(list);
            mHeard.add("list " + code);
        }

        @Override
        public void onReceiveFirmwareInformation(FirmwareInfo info) {
            mHeard.add("info " + info.getModel() + " " + info.getVersion());
        }

        @Override
        public void onFirmwareUpdateProgress(String task, float progress) {
            mProgress.add(progress);
        }

        @Override
        public void onUpdateFirmware(int code, int maxWaitTime) {
            mHeard.add("update " + code + " " + maxWaitTime);
        }

        @Override
        public void onUpdateVerify(int code) {
            mHeard.add("verify " + code);
        }
    };
    private FirmwareServer mServer;

    @Before
    public void servePackages() throws Exception {
        // Versions 2.00 and 1.50 hold the same image, while 3.00 holds an image built for a
        // different model name. Because the server sorts folder names, a listing returns 1.50,
        // 2.00, 3.00 in that order.
        File packages = mFolder.newFolder("packages");
        byte[] image = FirmwareImages.image("TM-m30", "2.00",
                new Object[] {1, "2.00", 5, "main"}, new Object[] {2, "2.10", 7, "font"}, new Object[] {9, "2.00", 100, "other"});
        FirmwareImages.zip(new File(packages, "TM-m30/2.00"), image);
        FirmwareImages.zip(new File(packages, "TM-m30/1.50"), image);
        FirmwareImages.zip(new File(packages, "TM-m30/3.00"), FirmwareImages.image("TM-T88", "3.00", new Object[] {1, "3.00", 1, "x"}));
        mServer = new FirmwareServer(packages, 0, null, null);
        // The library finds the server through this property, and the port is picked freely at
        // start, so the URL is only known here.
        System.setProperty("firmware.server.url", mServer.url());
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Clearing the property keeps later tests from reaching a server that has already stopped.
        System.clearProperty("firmware.server.url");
    }

    private Printer connected(String target) throws Epos2Exception {
        Printer printer = new Printer(Printer.TM_M30, Printer.MODEL_ANK, mContext);
        printer.connect(target, Printer.PARAM_DEFAULT);
        return printer;
    }

    private String next() throws InterruptedException {
        // After 20 seconds poll returns null, so a callback that never comes fails the next
        // assertEquals and the test does not hang.
        return mHeard.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void downloadsTheFirmwareListOfAModel() throws Exception {
        Printer printer = connected("TCP:f16");
        printer.downloadFirmwareList("TM-m30", mListener);
        assertEquals("list 0", next());
        FirmwareInfo[] list = mLists.get(0);
        assertEquals(3, list.length);
        // The first entry is the lowest version, and its request model is the folder it was listed
        // from.
        assertEquals("TM-m30 1.50 TM-m30", list[0].getModel() + " " + list[0].getVersion() + " " + list[0].getRequestModel());
        assertEquals("2.00 3.00", list[1].getVersion() + " " + list[2].getVersion());
        // The model may also be given as two strings, and that form gets the same success code.
        printer.downloadFirmwareList("TM-m", "30", mListener);
        assertEquals("list 0", next());
        printer.downloadFirmwareList("TM-T20", mListener);
        // No folder exists for this model, so the server answers 404, and the listener gets code
        // 35.
        assertEquals("list 35", next());
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.downloadFirmwareList("TM-m30", null));
    }

    @Test
    public void readsThePrinterFirmwareInformation() throws Exception {
        Printer printer = connected("TCP:f17");
        printer.getPrinterFirmwareInfo(Printer.PARAM_DEFAULT, mListener);
        assertEquals("info TM-m30 1.00", next());
        // A timeout of 14999 fails the range check before any request. After the disconnect, 60000
        // passes that check and fails on the connection instead.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.getPrinterFirmwareInfo(14999, mListener));
        printer.disconnect();
        assertStatus(Epos2Exception.ERR_ILLEGAL, () -> printer.getPrinterFirmwareInfo(60000, mListener));
    }

    @Test
    public void updatesFromTheServerThenVerifies() throws Exception {
        Printer printer = connected("TCP:f18");
        // Nothing has been written yet, so verifying is refused at call time and the listener is
        // never reached.
        assertStatus(Epos2Exception.ERR_PARAM, () -> printer.verifyUpdate(new FirmwareInfo("TM-m30", "2.00", "TM-m30"), mListener));
        printer.updateFirmware(new FirmwareInfo("TM-m30", "3.00", "TM-m30"), mListener, mContext);
        // The 3.00 package was built for another model name, so the update ends with code 43 and a
        // wait time of 0.
        assertEquals("update 43 0", next());
        FirmwareInfo target = new FirmwareInfo("TM-m30", "2.00", "TM-m30");
        printer.updateFirmware(target, mListener, mContext);
        assertEquals("update 0 12", next());
        // A write that completes reports progress 1.0 at least once.
        assertTrue(mProgress.contains(1.0f));
        printer.getPrinterFirmwareInfo(Printer.PARAM_DEFAULT, mListener);
        assertEquals("info TM-m30 2.00", next());
        printer.verifyUpdate(target, mListener);
        assertEquals("verify 0", next());
        // a printer still on 1.00 differs from the cached image
        printer.disconnect();
        // A new target is a new device, which starts at firmware 1.00 and not at the version just
        // written.
        printer.connect("TCP:f18b", Printer.PARAM_DEFAULT);
        printer.verifyUpdate(target, mListener);
        assertEquals("verify 42", next());
        // an image from a URL replaces the one cached for a version, and the other way round
        URL other = new URL(mServer.url() + "/TM-m30/3.00");
        printer.updateFirmware(other, "", "", mListener, mContext);
        assertEquals("update 43 0", next());
        printer.updateFirmware(target, mListener, mContext);
        assertEquals("update 0 12", next());
        printer.updateFirmware(other, "", "", mListener, mContext);
        assertEquals("update 43 0", next());
        // the write's progress monitor stops with the write
        int reported = mProgress.size();
        Thread.sleep(1500);
        assertEquals(reported, mProgress.size());
    }

    /**
     * The server restarts over the same packages folder but now requires Basic credentials, so
     * each request must carry them through the URL overloads.
     */
    @Test
    public void updatesFromAUrlWithBasicAuthorization() throws Exception {
        mServer.stop();
        mServer = new FirmwareServer(new File(mFolder.getRoot(), "packages"), 0, "tech", "s3cret");
        URL url = new URL(mServer.url() + "/TM-m30/2.00");
        Printer printer = connected("TCP:f19");
        printer.updateFirmware(url, "tech", "wrong", mListener, mContext);
        // A wrong password gets 401 from the server, and the listener gets the same code 35 as a
        // missing folder.
        assertEquals("update 35 0", next());
        printer.updateFirmware(url, "tech", "s3cret", mListener, mContext);
        assertEquals("update 0 12", next());
        printer.verifyUpdate(url, "tech", "s3cret", mListener);
        assertEquals("verify 0", next());
        printer.disconnect();
        printer.connect("TCP:f19b", Printer.PARAM_DEFAULT);
        printer.verifyUpdate(url, "tech", "s3cret", mListener);
        assertEquals("verify 42", next());
        // The 1.50 package holds the same image as 2.00, but the new device is still on 1.00, so
        // the verification fails.
        printer.verifyUpdate(new URL(mServer.url() + "/TM-m30/1.50"), "tech", "s3cret", mListener);
        assertEquals("verify 42", next());
    }
}
