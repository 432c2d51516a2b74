package com.epson.epos2.printer;

/**
 * Listener of the printer setting requests.
 */
public interface PrinterSettingListener {
    /**
     * Called with the value of a printer setting.
     * @param code The result code.
     * @param type The setting type.
     * @param value The setting value.
     */
    void onGetPrinterSetting(int code, int type, int value);

    /**
     * Called when the printer settings have been changed.
     * @param code The result code.
     */
    void onSetPrinterSetting(int code);
}
