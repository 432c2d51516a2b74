package com.epson.epos2.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads from the firmware server named by the system property firmware.server.url:
 * GET base/requestModel/ lists the versions, one a line; GET base/requestModel/version is the package.
 */
public class TMUtilityFirmwareDownloader extends FirmwareDownloader {

    private static final String SERVER_PROPERTY = "firmware.server.url";

    private String mModel;
    private String mRequestModel;

    /**
     * @param model The printer model.
     * @param requestModel The model and option to request.
     * @param version The firmware version; getFile names the one to download.
     */
    public TMUtilityFirmwareDownloader(String model, String requestModel, String version) {
        mModel = model;
        mRequestModel = requestModel;
    }

    /**
     * Gets the versions the server holds for the model, on a thread of its own.
     */
    public void getFileList() {
        new Thread(new Runnable() {
            @Override public void run() {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                if (download("", list)) {
                    String text = list.toString().trim();
                    String[] fileList = text.isEmpty() ? new String[0] : text.split("\\s*\n\\s*");
                    if (mOnResultListener != null) {
                        mOnResultListener.OnFileListGet(mModel, mRequestModel, fileList);
                    }
                }
            }
        }).start();
    }

    /**
     * Downloads a package into out, then closes out, on a thread of its own.
     * @param version The firmware version.
     * @param out Where the package goes.
     */
    public void getFile(final String version, final OutputStream out) {
        new Thread(new Runnable() {
            @Override public void run() {
                if (download(version, out) && mOnResultListener != null) {
                    mOnResultListener.OnSuccess();
                }
            }
        }).start();
    }

    // GET base/requestModel/file into out and close out; reports OnError and returns false on failure
    private boolean download(String file, OutputStream out) {
        Error error = null;
        String base = System.getProperty(SERVER_PROPERTY);
        try {
            if (base == null || base.isEmpty()) {
                error = Error.SERVER_NOT_SET;
            } else {
                URL url = new URL(base.replaceAll("/+$", "") + "/" + URLEncoder.encode(mRequestModel, "UTF-8") + "/" + file);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = Error.HTTP_ERROR;
                } else {
                    int total = con.getContentLength();
                    int received = 0;
                    byte[] bytes = new byte[8192];
                    InputStream in = con.getInputStream();
                    for (int read; (read = in.read(bytes)) != -1; ) {
                        out.write(bytes, 0, read);
                        received += read;
                        if (mOnProgressListener != null && total > 0) {
                            mOnProgressListener.OnDownloadFirmwareProgress(received, total);
                        }
                    }
                    in.close();
                }
            }
        } catch (IOException e) {
            error = Error.IO_ERROR;
        }
        try {
            out.close();
        } catch (IOException e) {
            error = Error.IO_ERROR;
        }
        if (error != null && mOnResultListener != null) {
            mOnResultListener.OnError(error);
        }
        return error == null;
    }
}
