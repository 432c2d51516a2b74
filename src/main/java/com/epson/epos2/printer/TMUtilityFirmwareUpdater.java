package com.epson.epos2.printer;

import android.util.Pair;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks a firmware image against the printer's firmware information.
 */
public class TMUtilityFirmwareUpdater {

    /**
     * Checks that an image fits the printer.
     * @param header The image's header.
     * @param currentJson The printer's firmware information.
     * @param targetVersion The version asked for, or "" for any.
     * @param forceUpdateFlag [0] is true: the image is written whatever the printer's version.
     * @return 0 when it fits, 37 when the printer's information is unreadable, 43 when the image is
     * for another model, 42 when targetVersion is not the image's version.
     */
    public static int checkFirmwareInfo(RcxHeaderAnalyzer header, String currentJson,
            String targetVersion, boolean[] forceUpdateFlag) {
        String model;
        try {
            model = new FirmwareInfo(currentJson).getModel();
        } catch (Epos2Exception e) {
            return 37;
        }
        if (!model.equals(header.getModel())) {
            return 43;
        }
        if (!targetVersion.isEmpty() && !targetVersion.equals(header.getVersion())) {
            return 42;
        }
        return 0;
    }

    /**
     * Tells for each image area that the printer has as a unit whether it must be written.
     * @param header The image's header.
     * @param currentJson The printer's firmware information.
     * @return Pairs of area id and type, in header order.
     */
    public static List<Pair<Integer, FirmwareUpdater.UpdateRequiredType>> enumUpdateAreas(
            RcxHeaderAnalyzer header, String currentJson) {
        List<Pair<Integer, FirmwareUpdater.UpdateRequiredType>> areas =
                new ArrayList<Pair<Integer, FirmwareUpdater.UpdateRequiredType>>();
        ArrayList<Map> units = FirmwareInfo.makePrinterUnits(currentJson);
        for (RcxHeaderAnalyzer.Area area : header.getAreas()) {
            Map unit = findUnit(units, area.mId);
            if (unit == null) {
                continue;
            }
            String version = (String) unit.get("version");
            FirmwareUpdater.UpdateRequiredType type;
            if (version.equals(area.mVersion)) {
                type = FirmwareUpdater.UpdateRequiredType.UPDATE_NOT_REQUIRED;
            } else if (version.isEmpty()) {
                type = FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED_WITH_REPEAT;
            } else {
                type = FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED;
            }
            areas.add(new Pair<Integer, FirmwareUpdater.UpdateRequiredType>(area.mId, type));
        }
        return areas;
    }

    static Map findUnit(ArrayList<Map> units, int id) {
        if (units != null) {
            for (Map unit : units) {
                if (Integer.valueOf(id).equals(unit.get("id"))) {
                    return unit;
                }
            }
        }
        return null;
    }
}
