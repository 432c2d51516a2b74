package com.epson.epos2.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * Makes the write image that the printer takes.
 */
public class FirmwareUpdater {

    /**
     * Whether an area of the printer must be written.
     */
    public enum UpdateRequiredType {
        /** The printer's unit has the image's version. */
        UPDATE_NOT_REQUIRED,
        /** The printer's unit has another version. */
        UPDATE_REQUIRED,
        /** An earlier write of the unit did not finish. */
        UPDATE_REQUIRED_WITH_REPEAT
    }

    /**
     * Makes the write image: for each image area that the printer has as a unit, in header order,
     * "AREA id version size\n" then the area's data.
     * @param image The firmware image.
     * @param header Its parsed header.
     * @param units The printer's units, as FirmwareInfo.makePrinterUnits gives them.
     * @param maxWaitTime [0] receives the sum of the written areas' wait.
     * @param result [0] receives 0, or 43 when no area is a printer unit.
     * @return The write image.
     */
    public static ByteArrayOutputStream createWriteImage(byte[] image, RcxHeaderAnalyzer header,
            ArrayList<Map> units, int[] maxWaitTime, int[] result) {
        ByteArrayOutputStream writeImage = new ByteArrayOutputStream();
        maxWaitTime[0] = 0;
        for (RcxHeaderAnalyzer.Area area : header.getAreas()) {
            if (TMUtilityFirmwareUpdater.findUnit(units, area.mId) != null) {
                byte[] line = ("AREA " + area.mId + " " + area.mVersion + " " + area.mSize + "\n").getBytes(StandardCharsets.US_ASCII);
                writeImage.write(line, 0, line.length);
                writeImage.write(image, area.mOffset, area.mSize);
                maxWaitTime[0] += area.mWait;
            }
        }
        result[0] = (writeImage.size() == 0) ? 43 : 0;
        return writeImage;
    }
}
