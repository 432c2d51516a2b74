package com.epson.epos2.printer;

/**
 * Downloads firmware lists and packages, and reports through its listeners.
 */
public abstract class FirmwareDownloader {

    /**
     * The failures a downloader reports.
     */
    public enum Error {
        /** No firmware server is set. */
        SERVER_NOT_SET,
        /** The server did not answer 200. */
        HTTP_ERROR,
        /** Reading or writing failed. */
        IO_ERROR
    }

    /**
     * Listener of the results of a downloader.
     */
    public interface OnResultListener {
        /** Called with the firmware versions held for a model. */
        void OnFileListGet(String model, String requestModel, String[] fileList);
        /** Called when a request failed. */
        void OnError(Error error);
        /** Called when a package has been downloaded. */
        void OnSuccess();
        /** Called with the update history. */
        void OnHistoryGet(String history);
    }

    /**
     * Listener of the progress of a download.
     */
    public interface OnProgressListener {
        /** Called while a package is received. */
        void OnDownloadFirmwareProgress(int receivedByte, int totalByte);
    }

    protected OnResultListener mOnResultListener = null;
    protected OnProgressListener mOnProgressListener = null;

    /**
     * @param listener The listener of the results.
     */
    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }

    /**
     * @param listener The listener of the download progress.
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }
}
