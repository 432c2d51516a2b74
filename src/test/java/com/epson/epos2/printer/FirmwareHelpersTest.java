/*
 * Checks the firmware helpers on small images built by FirmwareImages: reading the printer's JSON,
 * parsing an image header, taking the image out of a ZIP package, checking an image against the
 * printer and choosing which areas to write. PRINTER_JSON and twoAreas overlap only in part, the
 * image holding areas 1 and 3 and the printer units 1 and 2, so the area tests see both a match
 * and a miss. Failures come back as null results, ERR_PARAM exceptions or numeric codes, each
 * pinned exactly.
 */
package com.epson.epos2.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.epson.epos2.Epos2Exception;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirmwareHelpersTest {

    /**
     * Unit 2 has an empty version, the case enumUpdateAreas reports as needing a repeated write.
     */
    private static final String PRINTER_JSON =
            "{\"model\": \"TM-m30\", \"version\": \"1.00\", \"units\": [{\"id\": 1, \"version\": \"1.00\"}, {\"id\": 2, \"version\": \"\"}]}";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Each area array is {id, version, wait, data}; the data "abc" and "xyz" follow the header in
     * area order, six bytes in all.
     */
    private static byte[] twoAreas() {
        return FirmwareImages.image("TM-m30", "2.00",
                new Object[] {1, "2.00", 5, "abc"}, new Object[] {3, "2.00", 7, "xyz"});
    }

    @Test
    public void firmwareInfoReadsJsonAndUnits() throws Exception {
        FirmwareInfo info = new FirmwareInfo(PRINTER_JSON);
        // With this JSON the request model equals the model.
        assertEquals("TM-m30 1.00 TM-m30", info.getModel() + " " + info.getVersion() + " " + info.getRequestModel());
        ArrayList<Map> units = FirmwareInfo.makePrinterUnits(PRINTER_JSON);
        assertEquals(2, units.size());
        assertEquals(1, units.get(0).get("id"));
        assertEquals("", units.get(1).get("version"));

        // Unparsable text, JSON with no model and null each make the constructor throw ERR_PARAM
        // and makePrinterUnits return null.
        for (String broken : new String[] {"not json", "{\"version\": \"1.00\"}", null}) {
            try {
                new FirmwareInfo(broken);
                fail(broken);
            } catch (Epos2Exception e) {
                assertEquals(Epos2Exception.ERR_PARAM, e.getErrorStatus());
            }
            assertNull(FirmwareInfo.makePrinterUnits(broken));
        }
        // An empty units array also gives null, not an empty list.
        assertNull(FirmwareInfo.makePrinterUnits("{\"model\": \"TM-m30\", \"version\": \"1.00\", \"units\": []}"));
    }

    @Test
    public void headerIsParsedOrRejected() {
        RcxHeaderAnalyzer header = FirmwareUpdate.getRcxHeaderAnalyzer(twoAreas());
        assertEquals("TM-m30 2.00", header.getModel() + " " + header.getVersion());
        RcxHeaderAnalyzer.Area second = header.getAreas().get(1);
        // The data is the image's last six bytes, so area 3 starts 3 bytes in, after area 1's
        // "abc"; its offset counts from the start of the whole image.
        int dataStart = twoAreas().length - 6;
        assertEquals(Arrays.asList(3, "2.00", 3, 7, dataStart + 3),
                Arrays.<Object>asList(second.mId, second.mVersion, second.mSize, second.mWait, second.mOffset));

        // The RCX line lacks a version, so the header is refused.
        byte[] malformed = "RCX TM-m30\nAREA 1 2.00 3 5\n\nabc".getBytes(StandardCharsets.US_ASCII);
        assertNull(FirmwareUpdate.getRcxHeaderAnalyzer(malformed));
        // This area claims 4 bytes but only 3 follow.
        byte[] pastTheEnd = "RCX TM-m30 2.00\nAREA 1 2.00 4 5\n\nabc".getBytes(StandardCharsets.US_ASCII);
        assertNull(FirmwareUpdate.getRcxHeaderAnalyzer(pastTheEnd));
        // No blank line closes the header.
        byte[] unclosed = "RCX TM-m30 2.00\nAREA 1 2.00 3 5\n".getBytes(StandardCharsets.US_ASCII);
        assertNull(FirmwareUpdate.getRcxHeaderAnalyzer(unclosed));
    }

    @Test
    public void extractTakesTheImageOutOfAPackage() throws Exception {
        File dir = mFolder.getRoot();
        FirmwareImages.zip(new File(dir, "package"), twoAreas());
        // extract takes a folder path ending in "/" and a file name, and returns the package's
        // image byte for byte.
        assertArrayEquals(twoAreas(), FirmwareUpdate.extract(dir + "/", "package"));

        // A file that is not a ZIP archive fails with code 43, a missing file with 44.
        Files.write(new File(dir, "plain").toPath(), twoAreas());
        try {
            FirmwareUpdate.extract(dir + "/", "plain");
            fail();
        } catch (firmwareUpdateException e) {
            assertEquals(43, e.getErrorStatus());
        }
        try {
            FirmwareUpdate.extract(dir + "/", "missing");
            fail();
        } catch (firmwareUpdateException e) {
            assertEquals(44, e.getErrorStatus());
        }
    }

    @Test
    public void checkFirmwareInfoComparesModelAndVersion() {
        RcxHeaderAnalyzer header = FirmwareUpdate.getRcxHeaderAnalyzer(twoAreas());
        boolean[] force = {true};
        // With matching models, a target of "2.00" or "" yields 0, while "3.00" yields 42.
        assertEquals(0, TMUtilityFirmwareUpdater.checkFirmwareInfo(header, PRINTER_JSON, "2.00", force));
        assertEquals(0, TMUtilityFirmwareUpdater.checkFirmwareInfo(header, PRINTER_JSON, "", force));
        assertEquals(42, TMUtilityFirmwareUpdater.checkFirmwareInfo(header, PRINTER_JSON, "3.00", force));
        // Replacing the model in the JSON sets a TM-T88 printer against a TM-m30 image, giving 43.
        assertEquals(43, TMUtilityFirmwareUpdater.checkFirmwareInfo(header, PRINTER_JSON.replace("TM-m30", "TM-T88"), "2.00", force));
    }

    @Test
    public void enumUpdateAreasTellsEachType() {
        // Area against unit versions: 1.00 against 1.00 is not required, 2.00 against 1.00 is
        // required, and 2.00 against "" is required with repeat.
        byte[] image = FirmwareImages.image("TM-m30", "2.00",
                new Object[] {1, "1.00", 1, "a"}, new Object[] {2, "2.00", 1, "b"}, new Object[] {3, "2.00", 1, "c"});
        String json = "{\"model\": \"TM-m30\", \"version\": \"1.00\", \"units\": "
                + "[{\"id\": 1, \"version\": \"1.00\"}, {\"id\": 2, \"version\": \"1.00\"}, {\"id\": 3, \"version\": \"\"}]}";
        List<Pair<Integer, FirmwareUpdater.UpdateRequiredType>> areas =
                TMUtilityFirmwareUpdater.enumUpdateAreas(FirmwareUpdate.getRcxHeaderAnalyzer(image), json);
        assertEquals(Arrays.asList(
                Pair.create(1, FirmwareUpdater.UpdateRequiredType.UPDATE_NOT_REQUIRED),
                Pair.create(2, FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED),
                Pair.create(3, FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED_WITH_REPEAT)), areas);
    }

    @Test
    public void writeImageHoldsThePrinterUnitsAreas() {
        byte[] image = twoAreas();
        int[] wait = new int[1];
        // Seeded with 255 so the checks below prove createWriteImage writes the result slot.
        int[] result = {255};
        String written = FirmwareUpdater.createWriteImage(image, FirmwareUpdate.getRcxHeaderAnalyzer(image),
                FirmwareInfo.makePrinterUnits(PRINTER_JSON), wait, result).toString();
        // Only area 1 has a unit on the printer, so the write image holds its header line and its
        // 3 bytes, and wait takes area 1's 5.
        assertEquals("AREA 1 2.00 3\nabc", written);
        assertEquals(5, wait[0]);
        assertEquals(0, result[0]);

        // With only unit 9 no area matches, and the result becomes 43.
        String otherUnits = "{\"model\": \"TM-m30\", \"version\": \"1.00\", \"units\": [{\"id\": 9, \"version\": \"1.00\"}]}";
        FirmwareUpdater.createWriteImage(image, FirmwareUpdate.getRcxHeaderAnalyzer(image),
                FirmwareInfo.makePrinterUnits(otherUnits), wait, result);
        assertEquals(43, result[0]);
    }
}
