package com.epson.epos2.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds firmware images and packages for the tests. */
final class FirmwareImages {

    private FirmwareImages() {
    }

    /**
     * An image: "RCX model version", then per area "AREA id version size wait", where each area is
     * given as {id, version, wait, data}.
     */
    static byte[] image(String model, String version, Object[]... areas) {
        StringBuilder header = new StringBuilder("RCX " + model + " " + version + "\n");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Object[] area : areas) {
            byte[] bytes = ((String) area[3]).getBytes(StandardCharsets.US_ASCII);
            header.append("AREA ").append(area[0]).append(' ').append(area[1]).append(' ')
                    .append(bytes.length).append(' ').append(area[2]).append('\n');
            data.write(bytes, 0, bytes.length);
        }
        byte[] head = header.append('\n').toString().getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(head, 0, head.length);
        image.write(data.toByteArray(), 0, data.size());
        return image.toByteArray();
    }

    /** Writes a package: a ZIP archive whose first entry is the image. */
    static File zip(File file, byte[] image) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("firmware.rcx"));
            zip.write(image);
            zip.closeEntry();
        }
        return file;
    }
}
