package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Reads firmware packages and images.
 */
public class FirmwareUpdate {

    private static final int IMAGE_UNUSABLE = 43;
    private static final int CANNOT_STORE = 44;

    /**
     * Takes the firmware image out of a downloaded package: the first entry of a ZIP archive.
     * @param dir The folder of the package, ending in a separator.
     * @param file The file name of the package.
     * @return The image.
     * @throws firmwareUpdateException 43 when the package is no ZIP with an entry, 44 when it can't be read.
     */
    public static byte[] extract(String dir, String file) throws firmwareUpdateException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dir + file))) {
            if (zip.getNextEntry() == null) {
                throw new firmwareUpdateException(IMAGE_UNUSABLE);
            }
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] bytes = new byte[8192];
            for (int read; (read = zip.read(bytes)) != -1; ) {
                image.write(bytes, 0, read);
            }
            return image.toByteArray();
        } catch (ZipException e) {
            throw new firmwareUpdateException(IMAGE_UNUSABLE);
        } catch (IOException e) {
            throw new firmwareUpdateException(CANNOT_STORE);
        }
    }

    /**
     * Parses the header of a firmware image.
     * @param image The image.
     * @return The header, or null when it is malformed or its sizes pass the end of the data.
     */
    public static RcxHeaderAnalyzer getRcxHeaderAnalyzer(byte[] image) {
        if (image == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        int start = 0;
        for (int end = 0; end < image.length; end++) {
            if (image[end] == '\n') {
                String line = new String(image, start, end - start, StandardCharsets.US_ASCII);
                start = end + 1;
                if (line.isEmpty()) {
                    return parseHeader(lines, image, start);
                }
                lines.add(line);
            }
        }
        return null;
    }

    private static RcxHeaderAnalyzer parseHeader(List<String> lines, byte[] image, int offset) {
        if (lines.isEmpty()) {
            return null;
        }
        try {
            String[] rcx = lines.get(0).split(" ");
            if (rcx.length != 3 || !rcx[0].equals("RCX")) {
                return null;
            }
            List<RcxHeaderAnalyzer.Area> areas = new ArrayList<RcxHeaderAnalyzer.Area>();
            for (String line : lines.subList(1, lines.size())) {
                String[] area = line.split(" ");
                if (area.length != 5 || !area[0].equals("AREA")) {
                    return null;
                }
                int size = Integer.parseInt(area[3]);
                int wait = Integer.parseInt(area[4]);
                if (size < 0 || wait < 0 || size > image.length - offset) {
                    return null;
                }
                areas.add(new RcxHeaderAnalyzer.Area(Integer.parseInt(area[1]), area[2], size, wait, offset));
                offset += size;
            }
            return new RcxHeaderAnalyzer(rcx[1], rcx[2], areas);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Turns an Epos2Exception status into a listener code.
     * @param status The status.
     * @return The status itself when it is one of Epos2Exception's, else ERR_FAILURE.
     */
    public static int convertEpos2exToEpos2CallbackCode(int status) {
        switch (status) {
            case Epos2Exception.ERR_PARAM:
            case Epos2Exception.ERR_CONNECT:
            case Epos2Exception.ERR_TIMEOUT:
            case Epos2Exception.ERR_MEMORY:
            case Epos2Exception.ERR_ILLEGAL:
            case Epos2Exception.ERR_PROCESSING:
            case Epos2Exception.ERR_NOT_FOUND:
            case Epos2Exception.ERR_IN_USE:
            case Epos2Exception.ERR_BUSY:
            case Epos2Exception.ERR_SPOOLER:
                return status;
            default:
                return Epos2Exception.ERR_FAILURE;
        }
    }
}
