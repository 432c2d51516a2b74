package com.epson.epos2.printer;

/**
 * Status of a printer. The native side fills the fields.
 */
public class PrinterStatusInfo {
    private int connection;
    private int online;
    private int coverOpen;
    private int paper;
    private int paperFeed;
    private int panelSwitch;
    private int waitOnline;
    private int drawer;
    private int errorStatus;
    private int autoRecoverError;
    private int buzzer;
    private int adapter;
    private int batteryLevel;

    /** @return Whether the printer is connected. */
    public int getConnection() { return connection; }
    /** @return Whether the printer is online. */
    public int getOnline() { return online; }
    /** @return Whether the cover is open. */
    public int getCoverOpen() { return coverOpen; }
    /** @return The paper state. */
    public int getPaper() { return paper; }
    /** @return Whether paper is being fed by the feed button. */
    public int getPaperFeed() { return paperFeed; }
    /** @return Whether the panel switch is pressed. */
    public int getPanelSwitch() { return panelSwitch; }
    /** @return Whether the printer is waiting to go online. */
    public int getWaitOnline() { return waitOnline; }
    /** @return The drawer kick-out connector state. */
    public int getDrawer() { return drawer; }
    /** @return The error state. */
    public int getErrorStatus() { return errorStatus; }
    /** @return The automatically recoverable error. */
    public int getAutoRecoverError() { return autoRecoverError; }
    /** @return The buzzer state. */
    public int getBuzzer() { return buzzer; }
    /** @return The AC adapter state. */
    public int getAdapter() { return adapter; }
    /** @return The battery level. */
    public int getBatteryLevel() { return batteryLevel; }
}
