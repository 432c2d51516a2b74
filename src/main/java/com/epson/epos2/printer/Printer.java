package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Pair;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.storage.ConnectionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Printer class
 */
public class Printer extends CommonPrinter
{
    private StatusChangeListener                mStatusChangeListener;
    private ReceiveListener                     mReceiveListener;
    private ConnectionListener                  mConnectionListener;

    /**
     * TM-m10 series
     */
    public static final int TM_M10              = 0;
    /**
     * TM-m30 series
     */
    public static final int TM_M30              = 1;
    /**
     * TM-P20 series
     */
    public static final int TM_P20              = 2;
    /**
     * TM-P60 series
     */
    public static final int TM_P60              = 3;
    /**
     * TM-P60II series
     */
    public static final int TM_P60II            = 4;
    /**
     * TM-P80 series
     */
    public static final int TM_P80              = 5;
    /**
     * TM-T20 series
     */
    public static final int TM_T20              = 6;
    /**
     * TM-T60 series
     */
    public static final int TM_T60              = 7;
    /**
     * TM-T70 series
     */
    public static final int TM_T70              = 8;
    /**
     * TM-T81 series
     */
    public static final int TM_T81              = 9;
    /**
     * TM-T82 series
     */
    public static final int TM_T82              = 10;
    /**
     * TM-T83 series
     */
    public static final int TM_T83              = 11;
    /**
     * TM-T88 series
     */
    public static final int TM_T88              = 12;
    /**
     * TM-T90 series
     */
    public static final int TM_T90              = 13;
    /**
     * TM-T90KP series
     */
    public static final int TM_T90KP            = 14;
    /**
     * TM-U220 series
     */
    public static final int TM_U220             = 15;
    /**
     * TM-U330 series
     */
    public static final int TM_U330             = 16;
    /**
     * TM-L90 series
     */
    public static final int TM_L90              = 17;
    /**
     * TM-H6000 series
     */
    public static final int TM_H6000            = 18;
    /**
     * TM-T83III series
     */
    public static final int TM_T83III           = 19;
    /**
     * TM-T100 series
     */
    public static final int TM_T100             = 20;
    /**
     * TM-M30ii series
     */
    public static final int TM_M30II            = 22;
    /**
     * TS-100 series
     */
    public static final int TS_100              = 23;
    /**
     * TM-M50 series
     */
    public static final int TM_M50              = 24;


    /**
     * No.1       OFF
     */
    public static final int PATTERN_NONE        = 0;
    /**
     * No.1       ON
     */
    public static final int PATTERN_A           = 1;
    /**
     * No.1       ON   OFF  ON  OFF
     */
    public static final int PATTERN_B           = 2;
    /**
     * No.1       ON   OFF  ON  OFF  ON  OFF
     */
    public static final int PATTERN_C           = 3;
    /**
     * No.1       ON   OFF  ON  OFF  ON  OFF  ON  OFF
     */
    public static final int PATTERN_D           = 4;
    /**
     * No.1       ON   OFF  ON  OFF  ON  OFF  ON  OFF  ON
     */
    public static final int PATTERN_E           = 5;

    /**
     * No.2       ON
     */
    public static final int PATTERN_ERROR       = 6;
    /**
     * No.3       ON
     */
    public static final int PATTERN_PAPER_EMPTY = 7;
    /**
     * No.4       ON
     */
    public static final int PATTERN_1           = 8;
    /**
     * No.5       ON
     */
    public static final int PATTERN_2           = 9;
    /**
     * No.6       ON
     */
    public static final int PATTERN_3           = 10;
    /**
     * No.7       ON
     */
    public static final int PATTERN_4           = 11;
    /**
     * No.8       ON
     */
    public static final int PATTERN_5           = 12;
    /**
     * No.9       ON
     */
    public static final int PATTERN_6           = 13;
    /**
     * No.10      ON
     */
    public static final int PATTERN_7           = 14;
    /**
     * No.11      ON
     */
    public static final int PATTERN_8           = 15;
    /**
     * No.12      ON
     */
    public static final int PATTERN_9           = 16;
    /**
     * No.13      ON
     */
    public static final int PATTERN_10          = 17;

    /**
     * Peeling position
     */
    public static final int FEED_PEELING        = 0;
    /**
     * Cutting position (one-motion full cutter)
     */
    public static final int FEED_CUTTING        = 1;
    /**
     * Current TOF position
     */
    public static final int FEED_CURRENT_TOF    = 2;
    /**
     * Next TOF position
     */
    public static final int FEED_NEXT_TOF       = 3;

    /**
     * A receipt or slip form.
     */
    public static final int LAYOUT_RECEIPT      = 0;
    /**
     * A label or passbook form.
     */
    public static final int LAYOUT_LABEL        = 1;
    /**
     * A label or passbook form with the black mark function.
     */
    public static final int LAYOUT_LABEL_BM     = 2;
    /**
     * A receipt or slip form with the black mark function.
     */
    public static final int LAYOUT_RECEIPT_BM   = 3;

    /**
     * Battery level 6.
     */
    public static final int BATTERY_LEVEL_6     = 6;
    /**
     * Battery level 5.
     */
    public static final int BATTERY_LEVEL_5     = 5;
    /**
     * Battery level 4.
     */
    public static final int BATTERY_LEVEL_4     = 4;
    /**
     * Battery level 3.
     */
    public static final int BATTERY_LEVEL_3     = 3;
    /**
     * Battery level 2.
     */
    public static final int BATTERY_LEVEL_2     = 2;
    /**
     * Battery level 1.
     */
    public static final int BATTERY_LEVEL_1     = 1;
    /**
     * Battery level 0(zero).
     */
    public static final int BATTERY_LEVEL_0     = 0;

    /**
     * The event type of the onBatteryStatusChange method: Battery is recharged enough for use.
     */
    public static final int EVENT_BATTERY_ENOUGH = 10;
    /**
     * The event type of the onBatteryStatusChange method: Battery is not enough or empty.
     * Need to charge battery.
     */
    public static final int EVENT_BATTERY_EMPTY = 11;

    private static final int MIN_PRINTJOBID_LENGTH = 1;  // printJobId length min.
    private static final int MAX_PRINTJOBID_LENGTH = 30; // printJobId length max.

    /**
     * Command processing is stopped while counting a number of papaer-fed length for 
     * the paper feed maintenance.
     */
    public static final int MAINTENANCE_COUNTER_PAPERFEED = 0;
    /**
     * Command processing is stopped while counting a number of times that the auto
     * cutter has operated for the autocutter maintenance.    
     */
    public static final int MAINTENANCE_COUNTER_AUTOCUTTER = 1;
    /**
     * For reinitializing the other counters.
     */
    public static final int MAINTENANCE_COUNTER_OTHER = 2;

    /**
     * For Paper width setting.
     */
    public static final int SETTING_PAPERWIDTH = 0;
    /**
     * For Print density setting.
     */
    public static final int SETTING_PRINTDENSITY = 1;
    /**
     * Printing speed setting.
     */
    public static final int SETTING_PRINTSPEED = 2;
    /**
     * For the other settings.
     */
    public static final int SETTING_OTHER = 3;
    

    /**
     * The acquisition of the paper width setting is not targeted.
     */
    public static final int SETTING_PAPERWIDTH_NOT_SETTING_TARGET       = 100000;
    /**
     * 58.0mm
     */
    public static final int SETTING_PAPERWIDTH_58_0     = 2;
    /**
     * 60.0mm U220/U330
     */
    public static final int SETTING_PAPERWIDTH_60_0     = 3;
    /**
     * 80.0mm
     */
    public static final int SETTING_PAPERWIDTH_80_0     = 6;
    

    /**
     * The acquisition of the print density setting is not targeted.
     */
    public static final int SETTING_PRINTDENSITY_NOT_SETTING_TARGET = 100000;
    /** 
     * Dip resistor
     */
    public static final int SETTING_PRINTDENSITY_DIP                = 100;
    /**
     * 70%
     */
    public static final int SETTING_PRINTDENSITY_70     = 65530;
    /**
     * 75%
     */
    public static final int SETTING_PRINTDENSITY_75     = 65531;
    /**
     * 80%
     */
    public static final int SETTING_PRINTDENSITY_80     = 65532;
    /**
     * 85%
     */
    public static final int SETTING_PRINTDENSITY_85     = 65533;
    /**
     * 90%
     */
    public static final int SETTING_PRINTDENSITY_90     = 65534;
    /**
     * 95%
     */
    public static final int SETTING_PRINTDENSITY_95     = 65535;
    /**
     * 100%
     */
    public static final int SETTING_PRINTDENSITY_100    = 0;
    /**
     * 105%
     */
    public static final int SETTING_PRINTDENSITY_105    = 1;
    /**
     * 110%
     */
    public static final int SETTING_PRINTDENSITY_110    = 2;
    /**
     * 115%
     */
    public static final int SETTING_PRINTDENSITY_115    = 3;
    /**
     * 120%
     */
    public static final int SETTING_PRINTDENSITY_120    = 4;
    /**
     * 125%
     */
    public static final int SETTING_PRINTDENSITY_125    = 5;
    /**
     * 130%
     */
    public static final int SETTING_PRINTDENSITY_130    = 6;

    /**
     * The acquisition of the print setting is not targeted.
     */
    public static final int SETTING_PRINTSPEED_NOT_SETTING_TARGET = 100000;
    /**
     * Speed 1
     */
    public static final int SETTING_PRINTSPEED_1        = 1;
    /**
     * Speed 2
     */
    public static final int SETTING_PRINTSPEED_2        = 2;
    /**
     * Speed 3
     */
    public static final int SETTING_PRINTSPEED_3        = 3;
    /**
     * Speed 4
     */
    public static final int SETTING_PRINTSPEED_4        = 4;
    /**
     * Speed 5
     */
    public static final int SETTING_PRINTSPEED_5        = 5;
    /**
     * Speed 6
     */
    public static final int SETTING_PRINTSPEED_6        = 6;
    /**
     * Speed 7
     */
    public static final int SETTING_PRINTSPEED_7        = 7;
    /**
     * Speed 8
     */
    public static final int SETTING_PRINTSPEED_8        = 8;
    /**
     * Speed 9
     */
    public static final int SETTING_PRINTSPEED_9        = 9;
    /**
     * Speed 10
     */
    public static final int SETTING_PRINTSPEED_10       = 10;
    /**
     * Speed 11
     */
    public static final int SETTING_PRINTSPEED_11       = 11;
    /**
     * Speed 12
     */
    public static final int SETTING_PRINTSPEED_12       = 12;
    /**
     * Speed 13
     */
    public static final int SETTING_PRINTSPEED_13       = 13;
    /**
     * Speed 14
     */
    public static final int SETTING_PRINTSPEED_14       = 14;


    protected native int nativeEpos2CreateHandle(int printerSeries, int lang, long[] bufHandle);
    protected native int nativeEpos2DestroyHandle(long printerHandle);
    protected native int nativeEpos2Connect(long printerHandle, String target, long timeout, Object context);
    protected native int nativeEpos2Disconnect(long printerHandle);
    protected native PrinterStatusInfo nativeEpos2GetStatus(long printerHandle);
    protected native int nativeEpos2SendData(long printerHandle, long timeout, String printJobId, int type);
    protected native int nativeEpos2RequestPrintJobStatus(long printerHandle, String printJobId);
    protected native int nativeEpos2AddHLine(long printerHandle, long x1, long x2, int style);
    protected native int nativeEpos2AddVLineBegin(long printerHandle, long x, int style, int[] lineId);
    protected native int nativeEpos2AddVLineEnd(long printerHandle, int lineId);
    protected native int nativeEpos2AddSound(long printerHandle, int pattern, long repeat, long cycle);
    protected native int nativeEpos2AddFeedPosition(long printerHandle, int position);
    protected native int nativeEpos2AddLayout(long printerHandle, int type, long width, long height, long marginTop, long marginBottom, long offsetCut, long offsetLabel);
    protected native int nativeEpos2AddRotateBegin(long printerHandle);
    protected native int nativeEpos2AddRotateEnd(long printerHandle);
    protected native int nativeEpos2RegisterLogo(long printerHandle, long Key1, long Key2,
                                                 byte[] monoPixel, long monoWidth, long monoHeight,
                                                 long width, long height, long color, long mode,
                                                 int threshold, int imageMode, int imageMonoLevel, double gamma);
    protected native int nativeEpos2UnregisterLogo(long printerHandle, long Key1, long Key2);
    protected native int nativeEpos2UnregisterAllLogo(long printerHandle);
    protected native int nativeEpos2GetLogoList(long printerHandle, Vector<LogoKeyCode> logoKeyCode);
    protected native int nativeEpos2ForceStopSound(long printerHandle, int timeout);
    protected native int nativeEpos2ForceCommand(long printerHandle, byte[] command, int timeout);
    protected native String nativeEpos2GetAdmin(long printerHandle);
    protected native String nativeEpos2GetLocation(long printerHandle);
    protected native int nativeEpos2GetMaintenanceCounter(long printerHandle, int timeout, int counterType, int[] result);
    protected native int nativeEpos2ResetMaintenanceCounter(long printerHandle, int timeout, int counterType);
    protected native int nativeEpos2GetPrinterSetting(long printerHandle, int timeout, int settingType, int[] result);
    protected native int nativeEpos2SetPrinterSetting(long printerHandle, int timeout, int[] settingTypes, int[] values);
    protected native int nativeEpos2GetFirmwareInformation(long printerHandle, int timeout, String[] data);
    protected native int nativeEpos2WriteFirmwareImage(long printerHandle, byte[] data, boolean isProgressQuery);

    private void checkPrintJobIdFormat(String printJobId) throws Epos2Exception {
        if (printJobId == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (printJobId.length() < MIN_PRINTJOBID_LENGTH || MAX_PRINTJOBID_LENGTH < printJobId.length()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (printJobId.matches(".*[^-._0-9A-Za-z].*")) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        } 
    }



    /**
     * The Printer class gives access to the functions for communicating with a printer.
     * @param printerSeries printer series.
     * @param lang printer language. It can be set to {@link #MODEL_ANK} or {@link #MODEL_KANJI}.
     * @param context Application context.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     * @see #clearCommandBuffer <br>
     */
    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
        this();

        initializeOutputLogFunctions(context);
        ConnectionInfo.setStoragePath(context);
        outputLogCallFunction("Printer", printerSeries, lang, context);

        // initialize the native environment through reflection.
        try {
            Class cls = Class.forName("com.epson.epos2.NativeInitializer");
            Method met = cls.getDeclaredMethod("initializeNativeEnv", Context.class);
            met.setAccessible(true);
            met.invoke(cls, context);
        } catch (Exception e) {
            outputException("Printer", e);
            e.printStackTrace();
        }

        mContext = context;
        
        initializePrinterInstance(printerSeries, lang);
        outputLogReturnFunction("Printer", 0, printerSeries, lang, context);
    }

    private Printer() {
    }

    // create printer Handle
    private void initializePrinterInstance(int printerSeries, int lang) throws Epos2Exception {
        // get printer handle.
        long[] bufHandle = new long[1];
        int errStatus = nativeEpos2CreateHandle(printerSeries, lang, bufHandle);
        if (0 != errStatus) {
            throw new Epos2Exception(errStatus);
        }
        mPrinterHandle = bufHandle[0];
        bufHandle[0] = 0L;
    }

    @Override
    protected void finalize() throws Throwable {
        outputLogCallFunction("finalize");
        mStatusChangeListener   = null;
        mReceiveListener               = null;
        mConnectionListener          = null;

        try {
            if (mPrinterHandle != 0L) {
                nativeEpos2Disconnect(mPrinterHandle);
                nativeEpos2ClearCommandBuffer(mPrinterHandle);
                nativeEpos2DestroyHandle(mPrinterHandle);
                mPrinterHandle = 0L;
            }
        } finally {
            super.finalize();
        }
        outputLogReturnFunction("finalize", 0);
    }

    /**
     * Connect to the printer
     * @param target Connection Destination.
     * Do not change it to empty.
     * Example: If you connect a Printer to an Ethernet:
     * <pre> {@code           TCP:xxx.xxx.xxx.xxx }</pre>
     * xxx.xxx.xxx.xxx is the strings of the IP address.
     * If you connect a Printer to a USB:
     * <pre> {@code           USB:Printer name }</pre>
     * Printer name is the strings of printer name.
     * @param timeout Timeout value(millis)
     * Timeout Value:0 to 15000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This operation is terminated, if it does not complete within 
     * the time of the timeout value.<br>
     * It is necessary to design appropriate application to 
     * avoid the state of waiting for response.<br>
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter. target is null.
     * Value of timeout is under 0, not {@link #PARAM_DEFAULT PARAM_DEFAULT}, or over 60000.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_BUSY Epos2Exception.ERR_BUSY }</td><td>Cannot establish communication</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td><td>Failed to connect to printer, or not responding</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_PROCESSING Epos2Exception.ERR_PROCESSING }</td><td>Cannot execute processing</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_TIMEOUT Epos2Exception.ERR_TIMEOUT }</td><td>Timeout error occurred</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td><td>Unknown error occurred in accessing a printer</td></tr>
     * </table>
     * @see #disconnect <br>
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        outputLogCallFunction("connect", target, timeout);

        try {
            if (null == target) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2Connect(mPrinterHandle, target, timeout, mContext);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }

            // set sampling interval.
            errStatus = nativeEpos2SetInterval(mPrinterHandle, mInterval);
        } catch (Epos2Exception ex) {
            outputException("connect", ex);
            outputLogReturnFunction("connect", ex.getErrorStatus(), target, timeout);
            throw ex;
        }
        outputLogReturnFunction("connect", 0, target, timeout);
    }

    /**
     * Disconnect from the printer
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td><td>Unknown error occurred in accessing a printer</td></tr>
     * </table>
     * @see #connect <br>
     */
    public void disconnect() throws Epos2Exception {
        outputLogCallFunction("disconnect");

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2Disconnect(mPrinterHandle);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("disconnect", ex);
            outputLogReturnFunction("disconnect", ex.getErrorStatus());
            throw ex;
        }
        outputLogReturnFunction("disconnect", 0);
    }

    /**
     * Acquire information (Status information) regarding printer status.
     * @return Printer status information.
     * Acquisition of information is cancelled in case of failing to obtain printer status information.<br>
     * @see #setStatusChangeEventListener <br>
     * @see #setConnectionEventListener <br>
     * @see StatusChangeListener <br>
     * @see ConnectionListener <br>
     */
    public PrinterStatusInfo getStatus() {
        outputLogCallFunction("getStatus");
        PrinterStatusInfo statusInfo;

        statusInfo = nativeEpos2GetStatus(mPrinterHandle);
        if (statusInfo != null) {
            int connection  = statusInfo.getConnection();
            int online      = statusInfo.getOnline();
            int coverOpen   = statusInfo.getCoverOpen();
            int paper       = statusInfo.getPaper();

            int paperFeed       = statusInfo.getPaperFeed();
            int panelSwitch     = statusInfo.getPanelSwitch();
            int waitOnline      = statusInfo.getWaitOnline();
            int drawer          = statusInfo.getDrawer();
            int errorStatus     = statusInfo.getErrorStatus();

            int autoRecoverError    = statusInfo.getAutoRecoverError();
            int buzzer              = statusInfo.getBuzzer();
            int adapter             = statusInfo.getAdapter();
            int batteryLevel        = statusInfo.getBatteryLevel();

            outputLogReturnFunction("getStatus", 0,
                    "connection->" + connection,
                    "online->" + online,
                    "coverOpen->" + coverOpen,
                    "paper->" + paper,
                   
                    "paperFeed->" + paperFeed,
                    "panelSwitch->" + panelSwitch,
                    "waitOnline->" + waitOnline,
                    "drawer->" + drawer,
                    "errorStatus->" + errorStatus,

                    "autoRecoverError->" + autoRecoverError,
                    "buzzer->" + buzzer,
                    "adapter->" + adapter,
                    "batteryLevel->" + batteryLevel);

        } else {
            outputLogReturnFunction("getStatus", 257);
        }
        return statusInfo;
    }

    /**
     * Send data
     * @param timeout Timeout value(millis)<br>
     * In case of an auto status back, the function causes ACM_INF_BUSY, the number of times set 
     * with timeout, the printer continue will send the request for a status and result.<br>
     * Timeout Value:0 to 60000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This is only effective when the auto status back-up command is set.<br>
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter. Value 
     * of timeout is under 0, not {@link #PARAM_DEFAULT PARAM_DEFAULT}, or over 600000</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_BUSY Epos2Exception.ERR_BUSY }</td><td>Cannot establish communication</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td><td>Failed to connect to printer, or not responding</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_PROCESSING Epos2Exception.ERR_PROCESSING }</td><td>Cannot execute processing</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_TIMEOUT Epos2Exception.ERR_TIMEOUT }</td><td>Timeout error 
     * occurred. Timeout value or the value that have been set with the software switch is exceeded</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td><td>Unknown error occurred in accessing a printer</td></tr>
     * </table>
     * @see #clearCommandBuffer <br>
     */
    public void sendData(int timeout) throws Epos2Exception {
        outputLogCallFunction("sendData", timeout);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2SendData(mPrinterHandle, timeout, "", 0);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("sendData", ex);
            outputLogReturnFunction("sendData", ex.getErrorStatus(), timeout);
            throw ex;
        }
        outputLogReturnFunction("sendData", 0, timeout);
    }

    /**
     * Request print job status.
     * @param printJobId printJobId of the print job status you request.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_BUSY Epos2Exception.ERR_BUSY }</td><td>Cannot establish communication</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td><td>Failed to connect to printer, or not responding</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_PROCESSING Epos2Exception.ERR_PROCESSING }</td><td>Cannot execute processing</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_NOT_FOUND Epos2Exception.ERR_NOT_FOUND}</td><td>Unable to find the printJobId.<br>
     *     Wrong name, or a time out has occurred.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE}</td><td>The Printer class, Receive class and Scanner class are exclusive.
     *     Use only one.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td><td>Unknown error occurred in accessing a printer</td></tr>
     * </table>
     * @see  #setReceiveEventListener <br>
     */
    public void requestPrintJobStatus(String printJobId) throws Epos2Exception {
        outputLogCallFunction("getPrintJobStatus", printJobId);

        try {
            // check printer handle.
            checkHandle();

            //check printJobId format.
            checkPrintJobIdFormat(printJobId);

            int errStatus = nativeEpos2RequestPrintJobStatus(mPrinterHandle, printJobId);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("getPrintJobStatus", ex);
            outputLogReturnFunction("getPrintJobStatus", ex.getErrorStatus(), printJobId);
            throw ex;
        }
        outputLogReturnFunction("getPrintJobStatus", 0, printJobId);
    }

    /**
     * Add a horizontal ruled line
     * @param x1 Position of the starting position of the x-axis (left side)
     * @param x2 Position of the end position of the x-axis (right side)
     * @param style Ruled line style
     * It can be set to {@link #PARAM_DEFAULT PARAM_DEFAULT}.
     * Value of x1 is under 0, The value of x2 is under 1 or more than 65535.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter. 
     * Value of x1 is under 0.<br>
     * The value of x2 is under 1 or more than 65535. <br>
     * Value of style is not {@link #PARAM_DEFAULT PARAM_DEFAULT}</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     */
    public void addHLine(int x1, int x2, int style) throws Epos2Exception {
        outputLogCallFunction("addHLine", x1, x2, style);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddHLine(mPrinterHandle, x1, x2, style);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addHLine", ex);
            outputLogReturnFunction("addHLine", ex.getErrorStatus(), x1, x2, style);
            throw ex;
        }
        outputLogReturnFunction("addHLine", 0, x1, x2, style);
    }

    /**
     * Add the vertical ruled line
     * @param x Position of the starting position of the x-axis(left side)
     * @param style Ruled line style
     * It can be set to {@link #PARAM_DEFAULT PARAM_DEFAULT}.
     * @param lineId Line number of ruled line that starting position was specified
     * It can be set to {@link #PARAM_DEFAULT PARAM_DEFAULT}.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter. 
     * Value of x is under 0. Or value of style is not {@link #PARAM_DEFAULT PARAM_DEFAULT}</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     * @see #addVLineEnd <br>
     */
    public void addVLineBegin(int x, int style, int[] lineId) throws Epos2Exception {
        outputLogCallFunction("addVLineBegin", x, style, lineId);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddVLineBegin(mPrinterHandle, x, style, lineId);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addVLineBegin", ex);
            outputLogReturnFunction("addVLineBegin", ex.getErrorStatus(), x, style, lineId);
            throw ex;
        }
        outputLogReturnFunction("addVLineBegin", 0, x, style, lineId);
    }

    /**
     * Add a vertical ruled line. End position of the ruled line is specified. 
     * @param lineId Line number of ruled line that starting position was specified 
     * The value of the lineId range is 0 to 9999 or {@link #PARAM_DEFAULT PARAM_DEFAULT}.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     */
    public void addVLineEnd(int lineId) throws Epos2Exception {
        outputLogCallFunction("addVLineEnd", lineId);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddVLineEnd(mPrinterHandle, lineId);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addVLineEnd", ex);
            outputLogReturnFunction("addVLineEnd", ex.getErrorStatus(), lineId);
            throw ex;
        }
        outputLogReturnFunction("addVLineEnd", 0, lineId);
    }

    /**
     * Add a sound of the buzzer.
     * @param pattern No. of the buzzer
     * It can be set to only {@link #PATTERN_A PATTERN_A}, {@link #PATTERN_B PATTERN_B},
     * {@link #PATTERN_C PATTERN_C}, {@link #PATTERN_D PATTERN_D}, {@link #PATTERN_E PATTERN_E}, 
     * {@link #PATTERN_1 PATTERN_1}, {@link #PATTERN_2 PATTERN_2}, {@link #PATTERN_3 PATTERN_3},
     * {@link #PATTERN_4 PATTERN_4}, {@link #PATTERN_5 PATTERN_5}, {@link #PATTERN_6 PATTERN_6},
     * {@link #PATTERN_7 PATTERN_7}, {@link #PATTERN_8 PATTERN_8},
     * {@link #PATTERN_9 PATTERN_9}, {@link #PATTERN_10 PATTERN_10}, {@link #PATTERN_ERROR PATTERN_ERROR}, 
     * {@link #PATTERN_PAPER_EMPTY PATTERN_PAPER_EMPTY} or {@link #PARAM_DEFAULT PARAM_DEFAULT}.
     * {@link #PATTERN_ERROR PATTERN_ERROR} and {@link #PATTERN_PAPER_EMPTY PATTERN_PAPER_EMPTY} 
     * cannot be set to a sound in a block where applications have not been set.
     * @param repeat Repeat number of sound
     * It can be set to {@link #PARAM_DEFAULT PARAM_DEFAULT}.
     * @param cycle Period
     * Value of cycle is under 1 or more than 2147483647.
     * Value of cycle is not {@link #PARAM_DEFAULT PARAM_DEFAULT}
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter. 
     * Value of pattern is under 0 or over 17,<br>
     * Value of repeat is under 0 or over 255, or not {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     *  Value of cycle is under 1 or over 2147483647,<br>
     * or not {@link #PARAM_DEFAULT PARAM_DEFAULT}</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     */
    public void addSound(int pattern, int repeat, int cycle) throws Epos2Exception {
        outputLogCallFunction("addSound", pattern, repeat, cycle);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddSound(mPrinterHandle, pattern, repeat, cycle);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addSound", ex);
            outputLogReturnFunction("addSound", ex.getErrorStatus(), pattern, repeat, cycle);
            throw ex;
        }
        outputLogReturnFunction("addSound", 0, pattern, repeat, cycle);
    }

    /**
     * Feed to peeling position.
     * @param position It can be set to only {@link #FEED_PEELING FEED_PEELING},{@link #FEED_CUTTING FEED_CUTTING}or
     * {@link #FEED_CURRENT_TOF FEED_CURRENT_TOF} or {@link #FEED_NEXT_TOF FEED_NEXT_TOF}.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>
     * Illegal parameter. Value of position is not {@link #FEED_PEELING FEED_PEELING} or {@link #FEED_CUTTING FEED_CUTTING} or
     * {@link #FEED_CURRENT_TOF FEED_CURRENT_TOF} or {@link #FEED_NEXT_TOF FEED_NEXT_TOF}.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     */
    public void addFeedPosition(int position) throws Epos2Exception {
        outputLogCallFunction("addFeedPosition", position);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddFeedPosition(mPrinterHandle, position);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addFeedPosition", ex);
            outputLogReturnFunction("addFeedPosition", ex.getErrorStatus(), position);
            throw ex;
        }
        outputLogReturnFunction("addFeedPosition", 0, position);
    }

    /**
     * For label and passbook printing.
     * @param type It can be set to only {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, {@link #LAYOUT_LABEL LAYOUT_LABEL},
     * {@link #LAYOUT_LABEL_BM LAYOUT_LABEL_BM} or {@link #LAYOUT_RECEIPT_BM LAYOUT_RECEIPT_BM}.
     * @param width Label or passbook width
     * @param height Label or passbook height
     * @param marginTop Top margin
     * @param marginBottom Bottom margin
     * @param offsetCut Detection position for mark detection
     * It can be set to 0 or {@link #PARAM_DEFAULT PARAM_DEFAULT}
     * Cannot be set except for LAYOUT_LABEL_BM or LAYOUT_RECEIPT_BM.
     * @param offsetLabel Offset for detection of label bottom
     * It can be set to 0 or {@link #PARAM_DEFAULT PARAM_DEFAULT}
     * Cannot be set except for LAYOUT_LABEL_BM or LAYOUT_RECEIPT_BM.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td><td>Illegal parameter. 
     * Value of type is not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, {@link #LAYOUT_LABEL LAYOUT_LABEL},
     * {@link #LAYOUT_LABEL_BM LAYOUT_LABEL_BM} or {@link #LAYOUT_RECEIPT_BM LAYOUT_RECEIPT_BM}.<br>
     * Value of width is under 0, not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT},
     * or more than 65535 or not {@link #PARAM_DEFAULT PARAM_DEFAULT}.<br>
     * Value of height is under 0, not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, or more than 65535.<br>
     * Value of marginTop is under 0, not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, or more than 65535.<br>
     * Value of marginBottom is under 0, not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, or more than 65535.<br>
     * Value of offsetCut is under 0, not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, or more than 65535.<br>
     * Value of offsetLabel is under 0, not {@link #LAYOUT_RECEIPT LAYOUT_RECEIPT}, or more than 65535.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     */
    public void addLayout(int type, int width, int height,
                             int marginTop, int marginBottom, int offsetCut, int offsetLabel) throws Epos2Exception {
        outputLogCallFunction("addLayout", type, width, height, 
                marginTop, marginBottom, offsetCut, offsetLabel);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddLayout(mPrinterHandle, type, width, height,
                                                marginTop, marginBottom, offsetCut, offsetLabel);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addLayout", ex);
            outputLogReturnFunction("addLayout", ex.getErrorStatus(), type, width, height,
                    marginTop, marginBottom, offsetCut, offsetLabel);
            throw ex;
        }
        outputLogReturnFunction("addLayout", 0, type, width, height,
                marginTop, marginBottom, offsetCut, offsetLabel);
    }

    /**
     * Start rotation
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     * @see #addRotateEnd <br>
     */
    public void addRotateBegin() throws Epos2Exception {
        outputLogCallFunction("addRotateBegin");

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddRotateBegin(mPrinterHandle);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addRotateBegin", ex);
            outputLogReturnFunction("addRotateBegin", ex.getErrorStatus());
            throw ex;
        }
        outputLogReturnFunction("addRotateBegin", 0);
    }

    /**
     * Finish rotation
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td><td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td><td>Illegal process</td></tr>
     * </table>
     * @see #addRotateBegin <br>
     */
    public void addRotateEnd() throws Epos2Exception {
        outputLogCallFunction("addRotateEnd");

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2AddRotateEnd(mPrinterHandle);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("addRotateEnd", ex);
            outputLogReturnFunction("addRotateEnd", ex.getErrorStatus());
            throw ex;
        }
        outputLogReturnFunction("addRotateEnd", 0);
    }

    /**
     * Logo registration is not supported; this method does nothing.
     */
    protected void registerLogo(int key1, int key2, Bitmap data, int x, int y, int width, int height,
                              int color, int mode, int halftone, double brightness) throws Epos2Exception {
    }

    /**
     * Logo deletion is not supported; this method does nothing.
     */
    protected void unregisterLogo(int key1, int key2) throws Epos2Exception {
    }

    /**
     * Logo deletion is not supported; this method does nothing.
     */
    protected void unregisterAllLogo() throws Epos2Exception {
    }

    /**
     * Logo listing is not supported.
     * @return always null
     */
    protected LogoKeyCode[] getLogoList() throws Epos2Exception {
        return null;

    }

    /**
     * Force stop the buzzer
     * @param timeout Timeout value(millis)
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
     *    <td>Illegal parameter.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
     *    <td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
     *    <td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_PROCESSING Epos2Exception.ERR_PROCESSING }</td>
     *    <td>Cannot execute processing</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_BUSY Epos2Exception.ERR_BUSY }</td>
     *    <td>Cannot establish communication</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td>
     *    <td>Failed to connect to printer, or not responding</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_TIMEOUT Epos2Exception.ERR_TIMEOUT }</td>
     *    <td>Timeout error occurred. Timeout value or the value that have been set 
     *        with the software switch is exceeded</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td>
     *    <td>Unknown error occurred in accessing a printer</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
     *    <td>The Printer class, Receive class and Scanner class are exclusive. 
     *        Use only one.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_SPOOLER Epos2Exception.ERR_SPOOLER }</td>
     *    <td>Print spooler error</td></tr>
     * </table>
     */
    public void forceStopSound(int timeout) throws Epos2Exception {
        outputLogCallFunction("forceStopSound", timeout);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2ForceStopSound(mPrinterHandle, timeout);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("forceStopSound", ex);
            outputLogReturnFunction("forceStopSound", ex.getErrorStatus(), timeout);
            throw ex;
        }
        outputLogReturnFunction("forceStopSound", 0, timeout);
    }

    /**
     * Send arbitrary data to printer driver buffer and process it immediately. 
     * Data processed by this method may not comply with command processing. 
     * This may cause printer error.
     * @param data Byte array
     * @param timeout Timeout value(millis)
     * Timeout Value:0 to 20000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This operation is interrupted, if it does not complete within 
     * the time of the timeout value.<br>
     * It is necessary to design appropriate application to 
     * avoid the state of waiting for response.
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
     *    <td>Illegal parameter<br>
     *    timeout is less than 0 or more than 20000.<br>
     *    timeout is not set to {@link #PARAM_DEFAULT PARAM_DEFAULT}.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
     *    <td>Failed to allocate memory</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
     *    <td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_PROCESSING Epos2Exception.ERR_PROCESSING }</td>
     *    <td>Cannot execute processing</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_BUSY Epos2Exception.ERR_BUSY }</td>
     *    <td>Cannot establish communication</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td>
     *    <td>Failed to connect to printer, or not responding</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_TIMEOUT Epos2Exception.ERR_TIMEOUT }</td>
     *    <td>Timeout error occurred. Timeout value or the value that have been set 
     *        with the software switch is exceeded</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td>
     *    <td>Unknown error occurred in accessing a printer</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
     *    <td>The Printer class, Receive class and Scanner class are exclusive. 
     *        Use only one.</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_SPOOLER Epos2Exception.ERR_SPOOLER }</td>
     *    <td>Print spooler error</td></tr>
     * </table>
     * @see #clearCommandBuffer <br>
     */
    public void forceCommand(byte[] data, int timeout) throws Epos2Exception {
        outputLogCallFunction("forceCommand", data, timeout);

        try {
            // check printer handle.
            checkHandle();

            int errStatus = nativeEpos2ForceCommand(mPrinterHandle, data, timeout);

            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("forceCommand", ex);
            outputLogReturnFunction("forceCommand", ex.getErrorStatus(), data, timeout);
            throw ex;
        }
        outputLogReturnFunction("forceCommand", 0, data, timeout);
    }

    /**
     * Register the StatusChangeListener in this Printer object
     * @param statusChangeListener StatusChangeListener
     * @see StatusChangeListener <br>
     */
    public void setStatusChangeEventListener(StatusChangeListener statusChangeListener){
        outputLogCallFunction("setStatusChangeEventListener", statusChangeListener);
        if(mPrinterHandle == 0L) return;

        if(statusChangeListener != null){
            mStatusChangeListener = statusChangeListener;
        }else{
            mStatusChangeListener = null;
        }
         
    }

    /**
     * Register the ReceiveListener in this Printer object
     * @param receiveListener ReceiveListener
     * @see ReceiveListener <br>
     */
    public void setReceiveEventListener(ReceiveListener receiveListener){
        outputLogCallFunction("setReceiveEventListener", receiveListener);
        if(mPrinterHandle == 0L) return;

        if(receiveListener != null){
            mReceiveListener = receiveListener;
        }else{
            mReceiveListener = null;
        }
    }

    /**
     * Register the ConnectionListener in this Printer object
     * @param listener ConnectionListener
     * @see ConnectionListener <br>
     */
    public void setConnectionEventListener(ConnectionListener listener){
        outputLogCallFunction("setConnectionEventListener", listener);
        if(mPrinterHandle == 0L) return;

        if(listener != null){
            mConnectionListener = listener;
        }else{
            mConnectionListener = null;
        }
    }

    /**
     * Get a printer ID
     * @return String containing the printer ID,
     * an empty string if there is no printer handle,
     * or null in the failure of acquiring the printer ID. <br>
     */
    public String getAdmin(){
        String admin = null;
        outputLogCallFunction("getAdmin");

        if(mPrinterHandle == 0L){
            outputLogReturnFunction("getAdmin", 256);
            return "";
        }

        admin = nativeEpos2GetAdmin(mPrinterHandle);

        if(admin != null){
            outputLogReturnFunction("getAdmin", 0, admin);
        }else{
            outputLogReturnFunction("getAdmin", 256);
        }
        return admin;
    }

    /** Get the installation location of the printer.
     * @return String containing the installation location of the printer,
     * an empty string if there is no printer handle,
     * or null in the failure of acquiring the installation location of the printer. <br>
     */
    public String getLocation(){
        String location = null;
        outputLogCallFunction("getLocation");

        if(mPrinterHandle == 0L){
            outputLogReturnFunction("getLocation", 256);
            return "";
        }

        location = nativeEpos2GetLocation(mPrinterHandle);

        if(location != null){
            outputLogReturnFunction("getLocation", 0, location);
        }else{
            outputLogReturnFunction("getLocation", 256);
        }
        return location;
    }

    /** Acquire a maintenance counter.
     * @param timeout Timeout value(millis)
     * Timeout Value:5000 to 60000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This operation is interrupted, if it does not complete within 
     * the time of the timeout value.<br>
     * @param type Type of maintenance counter
     * It can be set to only {@link #MAINTENANCE_COUNTER_PAPERFEED
     * MAINTENANCE_COUNTER_PAPERFEED} or 
     * {@link #MAINTENANCE_COUNTER_AUTOCUTTER 
     * MAINTENANCE_COUNTER_AUTOCUTTER}.
     * TM-T20/T20II/U220/U330/P60ii/P80 series does not 
     * support the {@link #MAINTENANCE_COUNTER_AUTOCUTTER 
     * MAINTENANCE_COUNTER_AUTOCUTTER}.
     * @param listener Class which implemented the 
     * MaintenanceCounterListener interface
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
     *    <td>Illegal parameter<br>
     *    timeout is less than 5000, more than 60000, or not {@link #PARAM_DEFAULT
     *    PARAM_DEFAULT}.<br>
     *    type is less than 0, more than 1.<br>
     *    Listen is Null.<br>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
     *    <td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
     *    <td>Failed to allocate memory</td></tr>
     * </table>
     * @see #resetMaintenanceCounter <br>
     */
    public void getMaintenanceCounter(int timeout, int type, MaintenanceCounterListener listener) throws Epos2Exception {
        outputLogCallFunction("getMaintenanceCounter", timeout, type);

        try {
            // check printer handle.
            checkHandle();

            int edcType;
            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (listener == null) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (type == MAINTENANCE_COUNTER_PAPERFEED) {
                edcType = 0;
            } else if (type == MAINTENANCE_COUNTER_AUTOCUTTER) {
                edcType = 1;
            } else {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            synchronized (this) {
                InnerThread th = new InnerThread(this, listener, mPrinterHandle, timeout, type, null, null) {
                    @Override
                    public void run() {
                        if (mPrn != null && mListener != null) {
                            int[] value = new int[1];
                            value[0] = 0;
                            int errStatus = mPrn.nativeEpos2GetMaintenanceCounter(mHandle, mTimeout, mType, value);

                            Printer.this.outputLogEvent("onGetMaintenanceCounter",
                                    "code->", errStatus,
                                    "type->", mType,
                                    "value->", value[0]);

                            ((MaintenanceCounterListener)mListener).onGetMaintenanceCounter(
                                    errStatus,
                                    mType,
                                    value[0]);
                        }
                    }
                };

                th.start();

            }
        } catch (Epos2Exception ex) {
            outputException("getMaintenanceCounter", ex);
            outputLogReturnFunction("getMaintenanceCounter", ex.getErrorStatus(), timeout, type);
            throw ex;
        }
        outputLogReturnFunction("getMaintenanceCounter", 0, timeout, type);
    }

    /** Reset  a maintenance counter.
     * @param timeout Timeout value(millis)
     * Timeout Value:5000 to 60000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This operation is interrupted, if it does not complete within 
     * the time of the timeout value.<br>
     * @param type Type of maintenance counter
     * It can be set to only {@link #MAINTENANCE_COUNTER_PAPERFEED
     * MAINTENANCE_COUNTER_PAPERFEED} or 
     * {@link #MAINTENANCE_COUNTER_AUTOCUTTER 
     * MAINTENANCE_COUNTER_AUTOCUTTER}.
     * TM-T20/T20II/U220/U330/P60ii/P80 series does not 
     * support the {@link #MAINTENANCE_COUNTER_AUTOCUTTER 
     * MAINTENANCE_COUNTER_AUTOCUTTER}.
     * @param listener Class which implemented the 
     * MaintenanceCounterListener interface
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
     *    <td>Illegal parameter<br>
     *    timeout is less than 5000, more than 60000, or not {@link #PARAM_DEFAULT
     *    PARAM_DEFAULT}.<br>
     *    type is less than 0, more than 1.<br>
     *    Listen is Null.<br>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
     *    <td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
     *    <td>Failed to allocate memory</td></tr>
     * </table>
     * @see #getMaintenanceCounter <br>
     */
    public void resetMaintenanceCounter(int timeout, int type, MaintenanceCounterListener listener) throws Epos2Exception {
        outputLogCallFunction("resetMaintenanceCounter", timeout, type);

        try {
            // check printer handle.
            checkHandle();

            int edcType;
            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (listener == null) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (type == MAINTENANCE_COUNTER_PAPERFEED) {
                edcType = 0;
            } else if (type == MAINTENANCE_COUNTER_AUTOCUTTER) {
                edcType = 1;
            } else {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            synchronized (this) {
                InnerThread th = new InnerThread(this, listener, mPrinterHandle, timeout, type, null, null) {
                    @Override
                    public void run() {
                        if (mPrn != null && mListener != null) {
                            int errStatus = mPrn.nativeEpos2ResetMaintenanceCounter(mHandle, mTimeout, mType);

                            Printer.this.outputLogEvent("onResetMaintenanceCounter",
                                    "code->", errStatus,
                                    "type->", mType);

                            ((MaintenanceCounterListener)mListener).onResetMaintenanceCounter(
                                    errStatus,
                                    mType);
                        }
                    }
                };

                th.start();

            }
        } catch (Epos2Exception ex) {
            outputException("resetMaintenanceCounter", ex);
            outputLogReturnFunction("resetMaintenanceCounter", ex.getErrorStatus(), timeout, type);
            throw ex;
        }
        outputLogReturnFunction("resetMaintenanceCounter", 0, timeout, type);
    }

    /** Acquire a printer setting information by specifying the setting item.
     * @param timeout Timeout value(millis)
     * Timeout Value:5000 to 60000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This operation is interrupted, if it does not complete within 
     * the time of the timeout value.<br>
     * @param type Acquire setting items
     * It can be set to only {@link #SETTING_PAPERWIDTH 
     * SETTING_PAPERWIDTH} or {@link #SETTING_PRINTDENSITY
     * SETTING_PRINTDENSITY} or {@link #SETTING_PRINTSPEED 
     * SETTING_PRINTSPEED}.
     * @param listener Class which implemented the 
     * PrinterSettingListener interface
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
     *    <td>Illegal parameter<br>
     *    timeout is less than 5000, more than 60000, or not {@link #PARAM_DEFAULT
     *    PARAM_DEFAULT}.<br>
     *    type is less than 0, more than 2<br>
     *    Listen is Null.<br>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
     *    <td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
     *    <td>Failed to allocate memory</td></tr>
     * </table>
     * @see #setPrinterSetting <br>
     */
    public void getPrinterSetting(int timeout, int type, PrinterSettingListener listener) throws Epos2Exception {
        outputLogCallFunction("getPrinterSetting", timeout, type);

        try {
            // check printer handle.
            checkHandle();

            int edcType;
            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (listener == null) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (type == SETTING_PAPERWIDTH) {
                edcType = 0;
            } else if (type == SETTING_PRINTDENSITY) {
                edcType = 1;
            } else if (type == SETTING_PRINTSPEED) {
                edcType = 2;
            } else {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            synchronized (this) {
                InnerThread th = new InnerThread(this, listener, mPrinterHandle, timeout, type, null, null) {
                    @Override
                    public void run() {
                        if (mPrn != null && mListener != null) {
                            int[] value = new int[1];
                            value[0] = 0;
                            int errStatus = mPrn.nativeEpos2GetPrinterSetting(mHandle, mTimeout, mType, value);

                            Printer.this.outputLogEvent("onGetPrinterSetting",
                                    "code->", errStatus,
                                    "type->", mType,
                                    "value->", value[0]);

                            ((PrinterSettingListener)mListener).onGetPrinterSetting(
                                    errStatus,
                                    mType,
                                    value[0]);
                        }
                    }
                };

                th.start();

            }
        } catch (Epos2Exception ex) {
            outputException("getPrinterSetting", ex);
            outputLogReturnFunction("getPrinterSetting", ex.getErrorStatus(), timeout, type);
            throw ex;
        }
        outputLogReturnFunction("getPrinterSetting", 0, timeout, type);
    }

    /** Change the printer setting information.
     * @param timeout Timeout value(millis)
     * Timeout Value:5000 to 60000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
     * This operation is interrupted, if it does not complete within 
     * the time of the timeout value.<br>
     * @param list Choose setting items and the value to be setted
     * @param listener Class which implemented the 
     * PrinterSettingListener interface
     * @throws Epos2Exception <br>
     * Exception Code <br>
     * <table border=1 style="border-collapse: collapse;">
     * <tr>
     * <th>Code</th>
     * <th>Description</th>
     * </tr>
     * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
     *    <td>Illegal parameter<br>
     *    timeout is less than 5000, more than 60000, or not {@link #PARAM_DEFAULT
     *    PARAM_DEFAULT}.<br>
     *    list is null, empty or has more than 3 entries.<br>
     *    Listen is Null.<br>
     * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
     *    <td>Illegal process</td></tr>
     * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
     *    <td>Failed to allocate memory</td></tr>
     * </table>
     * @see #getPrinterSetting <br>
     */
    public void setPrinterSetting(int timeout, Map<Integer, Integer> list, PrinterSettingListener listener) throws Epos2Exception {
        outputLogCallFunction("setPrinterSetting", timeout, list);

        try {
            // check printer handle.
            checkHandle();

            int edcType;
            if (list == null) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            int size = list.size();
            if (size <= 0) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (size > 3) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            int[] types = new int[size];
            int[] values = new int[size];
            int counter = 0;
            for (Map.Entry<Integer, Integer> entry : list.entrySet()) {
                types[counter] = entry.getKey();
                values[counter] = entry.getValue();
                counter++;
            }

            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            if (listener == null) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            synchronized (this) {
                InnerThread th = new InnerThread(this, listener, mPrinterHandle, timeout, 0, types, values) {
                    @Override
                    public void run() {
                        if (mPrn != null && mListener != null && mTypes != null && mValues != null) {
                            int errStatus = mPrn.nativeEpos2SetPrinterSetting(mHandle, mTimeout, mTypes, mValues);

                            Printer.this.outputLogEvent("onSetPrinterSetting", "code->", errStatus);

                            ((PrinterSettingListener)mListener).onSetPrinterSetting(errStatus);
                        }
                    }
                };

                th.start();

            }
        } catch (Epos2Exception ex) {
            outputException("getPrinterSetting", ex);
            outputLogReturnFunction("setPrinterSetting", ex.getErrorStatus(), timeout, list);
            throw ex;
        }
        outputLogReturnFunction("setPrinterSetting", 0, timeout, list);
    }


    // Event callback
    private void onPtrStatusChange(int eventType) {
        outputLogCallFunction("onPtrStatusChange", eventType, this);

        if(null != mStatusChangeListener){
            mStatusChangeListener.onPtrStatusChange(
                    this,
                    eventType);
            
            outputLogEvent("onPtrStatusChange",
                    "eventType->", eventType);
        }

        outputLogReturnFunction("onPtrStatusChange", 0, eventType, this);
    }

    private void onPtrReceive(int code, PrinterStatusInfo status, String printJobId) {
        int connection  = status.getConnection();
        int online      = status.getOnline();
        int coverOpen   = status.getCoverOpen();
        int paper       = status.getPaper();

        int paperFeed       = status.getPaperFeed();
        int panelSwitch     = status.getPanelSwitch();
        int waitOnline      = status.getWaitOnline();
        int drawer          = status.getDrawer();
        int errorStatus     = status.getErrorStatus();

        int autoRecoverError    = status.getAutoRecoverError();
        int buzzer              = status.getBuzzer();
        int adapter             = status.getAdapter();
        int batteryLevel        = status.getBatteryLevel();

        outputLogCallFunction("onPtrReceive", code, status, printJobId, this);

        if(null != mReceiveListener){
            mReceiveListener.onPtrReceive(
                    this,
                    code,
                    status,
                    printJobId);

            outputLogEvent("onPtrReceive",
                    "code->", code,
                    "connection->", connection,
                    "online->", online,
                    "coverOpen->", coverOpen,
                    "paper->", paper,
                 
                    "paperFeed->", paperFeed,
                    "panelSwitch->", panelSwitch,
                    "waitOnline->", waitOnline,
                    "drawer->", drawer,
                    "errorStatus->", errorStatus,

                    "autoRecoverError->", autoRecoverError,
                    "buzzer->", buzzer,
                    "adapter->", adapter,
                    "batteryLevel->", batteryLevel,
                    "printJobId->", printJobId);
        }

        outputLogReturnFunction("onPtrReceive", 0, code, status, printJobId, this);
    }

    
    private void onConnection(int eventType) {
        outputLogCallFunction("onConnection", eventType, this);

        if(null != mConnectionListener){
            mConnectionListener.onConnection(
                    this,
                    eventType);

            outputLogEvent("onConnection",
                    "eventType->", eventType);
        }

        outputLogReturnFunction("onConnection", 0, eventType, this);
    }

    // others
    class InnerThread
        extends Thread {
        Printer             mPrn            = null;
        Object              mListener     = null;
        long                mHandle         = 0L;
        int                 mTimeout        = 0;
        int                 mType           = 0;
        int[]               mTypes          = null;
        int[]               mValues         = null;
        public InnerThread(Printer prn, Object listener, long handle, int timeout, int type, int[] types, int[] values) {
            mPrn = prn;
            mListener = listener;
            mHandle = handle;
            mTimeout = timeout;
            mType = type;
            if (types != null) {
                mTypes = new int[types.length];
                try {
                    System.arraycopy(types, 0, mTypes, 0, types.length);
                } catch (Exception e) {
                    mTypes = null;
                }
            }
            if (values != null) {
                mValues = new int[values.length];
                try {
                    System.arraycopy(values, 0, mValues, 0, values.length);
                } catch (Exception e) {
                    mValues = null;
                }
            }
        }
    }


/**
 * Download firmware file list for the printer
 * @param printerModel Printer model (example: TM-m30)
 * @param listener An instance of FirmwareUpdateListener
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *      <td>Illegal parameter is set.<br>
 *        printerModel or listener is null.
 *     </td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</td></tr>
 * </table>
 */
public void downloadFirmwareList(String printerModel, FirmwareUpdateListener listener)
    throws Epos2Exception {
    
    try {
        downloadFirmwareList(printerModel, "", listener);
    } catch (Epos2Exception ex) {
        throw ex;
    }
}

/**
 * Download firmware file list for the printer
 * @param printerModel Printer model (example: TM-m30)
 * @param option Option of printer model(example: UB-E04; UB-R04/UB-E04/UB-R03/UB-E03/UB-A04)
 * @param listener An instance of FirmwareUpdateListener
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *      <td>Illegal parameter is set.<br>
 *        printerModel or listener is null.
 *     </td></tr>
 * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td>
 *    <td>Failed to connect to printer, or not responding.</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</td></tr>
 * </table>
 */
public void downloadFirmwareList(String printerModel, String option, FirmwareUpdateListener listener)
    throws Epos2Exception {
    
    outputLogCallFunction("downloadFirmwareList", printerModel, option);

    try {
        checkHandle();
        
        // check parameter.
        if(listener == null || printerModel == null || printerModel.equals("") || option == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        try{
            String requestPrinterModel;
            
            requestPrinterModel = printerModel + option;
            
            DownloadFirmwareListMain downloader = new DownloadFirmwareListMain(printerModel, requestPrinterModel, listener);
            downloader.start();
        } catch(Epos2Exception ex){
            throw ex;
        } 
    } catch (Epos2Exception ex) {
        outputLogReturnFunction("downloadFirmwareList", ex.getErrorStatus());
        throw ex;
    }
    outputLogReturnFunction("downloadFirmwareList", 0, printerModel, option);
}

/**
 * callback class of downloadFirmwareList 
 */
class DownloadFirmwareListMain implements FirmwareDownloader.OnResultListener {
    
    FirmwareUpdateListener listener = null;
    String model;
    String requestModel;
    
    public void start(){
        outputLogCallFunction("downloadFirmwareList_main");
        
        TMUtilityFirmwareDownloader downloader = 
            new TMUtilityFirmwareDownloader(model, requestModel, "1.0.0 ESC/POS");
        downloader.setOnResultListener(this);
        downloader.getFileList();
        
        outputLogReturnFunction("downloadFirmwareList_main", 0);
    }
 
    public DownloadFirmwareListMain(String model, String requestModel, FirmwareUpdateListener listener) 
        throws Epos2Exception{
        
         if(listener == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }

        this.listener = listener;
        this.model = model;
        this.requestModel = requestModel;
    }
    
    @Override
    public void OnFileListGet(String model, String requestModel, String [] fileList){
        outputLogCallFunction("downloadFirmwareList_OnSuccess");
        
        // make FirmwareInfo list
        FirmwareInfo [] firmInfoList = new FirmwareInfo[fileList.length];
        for (int i=0; i<fileList.length; i++){
            firmInfoList[i] = new FirmwareInfo(model, fileList[i], requestModel);
        }
        
        if(listener != null){
            listener.onDownloadFirmwareList(0, firmInfoList);
        }
        outputLogReturnFunction("downloadFirmwareList_OnSuccess", 0);
    }

    @Override
    public void OnError(FirmwareDownloader.Error error){
        outputLogCallFunction("downloadFirmwareList_OnError");
        
        if(listener != null){
            listener.onDownloadFirmwareList(35, null);
        }
        outputLogReturnFunction("downloadFirmwareList_OnError", error.ordinal());
    }
    @Override
    public void OnSuccess(){}      
    @Override
    public void OnHistoryGet(String str){}
    
}

/**
 * Acquire firmware version Information of the printer
 * @param timeout Timeout value(millis)
 * Timeout Value:15000 to 60000 or {@link #PARAM_DEFAULT PARAM_DEFAULT}<br>
 * This operation is interrupted, if it does not complete within
 * the time of the timeout value.<br>
 * Time may be longer than the specified time.
 * If the Printer differ, or firmware version of the printer does not comply with the specified conditions,
 * the Printer can not deliver a version.
 * @param listener An instance of FirmwareUpdateListener
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *     <td>Illegal parameter is set.<br>
 *       timeout is less than 15000, more than 60000, or not {@link #PARAM_DEFAULT PARAM_DEFAULT}.<br>
 *       listener is null.</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_ILLEGAL Epos2Exception.ERR_ILLEGAL }</td>
 *     <td>Illegal process</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_MEMORY Epos2Exception.ERR_MEMORY }</td>
 *     <td>Failed to allocate memory</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_CONNECT Epos2Exception.ERR_CONNECT }</td>
 *     <td>Failed to connect to printer, or not responding.</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_BUSY Epos2Exception.ERR_BUSY }</td>
 *    <td>Cannot establish communication</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_PROCESSING Epos2Exception.ERR_PROCESSING }</td>
 *     <td>Cannot execute processing</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_TIMEOUT Epos2Exception.ERR_TIMEOUT }</td>
 *     <td>Timeout occurred. The processing is stopped.</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</td></tr>
 * <tr><td>{@link Epos2Exception#ERR_FAILURE Epos2Exception.ERR_FAILURE }</td>
 *     <td>Unable to connect to the printer, or the printer does not support firmware update.<br>
 *       Firmware information can be not available. </td></tr>
 * </table>
 */
public void getPrinterFirmwareInfo(int timeout, FirmwareUpdateListener listener)
        throws Epos2Exception{
    outputLogCallFunction("getPrinterFirmwareInfo", timeout);

    try {
        checkHandle();

        // check parameter.
        if(listener == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }

         if (timeout == PARAM_DEFAULT) {
             timeout = 30000;
         }
         if (timeout < 15000 || 60000 < timeout) {
             throw new Epos2Exception(Epos2Exception.ERR_PARAM);
         }

        try{
            String []infoStr = new String[]{"temp"};

            int errStatus = nativeEpos2GetFirmwareInformation(mPrinterHandle, timeout, infoStr);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
            String firmwareInfoJson = infoStr[0];

            FirmwareInfo firmInfo = new FirmwareInfo(firmwareInfoJson);
            listener.onReceiveFirmwareInformation(firmInfo);
        } catch(Epos2Exception ex){
            throw ex;
        }
    } catch (Epos2Exception ex) {
        outputLogReturnFunction("getPrinterFirmwareInfo", ex.getErrorStatus());
        throw ex;
    }
    outputLogReturnFunction("getPrinterFirmwareInfo", 0);
}

private byte[] firmwareImage;
private FirmwareInfo currentImagesFirmwareInfo;
private URL currentImagesFirmwareUrl;
/**
 * Firmware update for the printer
 * @param targetFirmwareInfo Firmware Information, which will be updated
 * @param listener An instance of FirmwareUpdateListener
 * @param context Application context. Its files directory receives the downloaded image.
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *      <td>Illegal parameter is set.<br>
 *        targetFirmwareInfo, listener or context is null.
 *     </td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</td></tr>
 * </table>
 */
public void updateFirmware(FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener, Context context)
    throws Epos2Exception{
    outputLogCallFunction("updateFirmware");

    try {
        checkHandle();
        
        // check parameter.
        if(listener == null || targetFirmwareInfo == null || context == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        try{
            UpdateFirmwareMain updater = new UpdateFirmwareMain(targetFirmwareInfo, listener, context);
            updater.start();
        } catch(Epos2Exception ex){
            throw ex;
        }
    } catch (Epos2Exception ex) {
        outputLogReturnFunction("updateFirmware", ex.getErrorStatus());
        throw ex;
    }
    outputLogReturnFunction("updateFirmware", 0);
}

/**
 * Worker thread of updateFirmware(FirmwareInfo, ...)
 */
class UpdateFirmwareMain extends Thread implements FirmwareDownloader.OnResultListener, FirmwareDownloader.OnProgressListener{
    
    FirmwareUpdateListener listener = null;
    FirmwareInfo currentFirmwareInfo;
    FirmwareInfo targetFirmwareInfo;
    String downloadDir;
    String efxFWImageFile;
    
    UpdateFirmwareMain(FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener, Context context)
        throws Epos2Exception{
        
        if(listener == null || targetFirmwareInfo == null || context == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        this.listener = listener;
        this.targetFirmwareInfo = targetFirmwareInfo;
        this.downloadDir = context.getFilesDir().toString() + "/";
        this.efxFWImageFile = "encueh4ugi4ejhcvowkdx";
    }
    
    @Override
    public void run(){
        getCurrent();
    }
    
    private void getCurrent(){
        outputLogCallFunction("updateFirmware_getCurrent");
        
        try{
            String []infoStr = new String[]{"temp"};
            
            if(listener != null){
                listener.onFirmwareUpdateProgress("Preparation.", 0.1f);
            }

            // get firmware version of current firmware
            int errStatus = nativeEpos2GetFirmwareInformation(mPrinterHandle, 60000, infoStr);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }
            
            if(listener != null){
                listener.onFirmwareUpdateProgress("Preparation.", 0.8f);
            }
            
            String firmwareInfoJson = infoStr[0];
            currentFirmwareInfo = new FirmwareInfo(firmwareInfoJson);

            if(listener != null){
                listener.onFirmwareUpdateProgress("Preparation.", 1.0f);
            }

            download();
        }catch(Epos2Exception ex){
            int code = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(ex.getErrorStatus());
            if(listener != null){
                listener.onUpdateFirmware(code,0);
            }
            outputLogReturnFunction("updateFirmware_getCurrent", code);
        }
        outputLogReturnFunction("updateFirmware_getCurrent", 0);
    }
    
    float currentDownloadProgress = 0f;
    private void download(){
        Thread downloader = new Thread(new Runnable() {
            @Override public void run() {
                downloadMain();
                
            }});
        downloader.start();
    }
    
    private void downloadMain(){
        outputLogCallFunction("updateFirmware_download");
        
        // avoid unnecessary downloading
        if(currentImagesFirmwareInfo != null && firmwareImage != null){
            String targetModel    = targetFirmwareInfo.getModel();
            String currentModel   = currentImagesFirmwareInfo.getModel();
            String targetVersion  = targetFirmwareInfo.getVersion();
            String currentVersion = currentImagesFirmwareInfo.getVersion();
            if(targetModel.equals(currentModel) && targetVersion.equals(currentVersion)){
                if(listener != null){
                    listener.onFirmwareUpdateProgress("Download firmware.", 1.0f);
                }
                update();
                return;
            }
        }
        
        try{
            TMUtilityFirmwareDownloader downloader = 
                new TMUtilityFirmwareDownloader(targetFirmwareInfo.getModel(), targetFirmwareInfo.getRequestModel(), targetFirmwareInfo.getVersion());
            downloader.setOnResultListener(this);
            downloader.setOnProgressListener(this);
        
            File dir = new File(downloadDir);
            dir.mkdirs();
            File file = new File(downloadDir + efxFWImageFile);
            file.createNewFile();
            
            FileOutputStream firmwareImageOutputStream = new FileOutputStream(downloadDir + efxFWImageFile);

            currentDownloadProgress = 0f;
            downloader.getFile(targetFirmwareInfo.getVersion(), firmwareImageOutputStream);
        } catch (IOException e) {
            if(listener != null){
                listener.onUpdateFirmware(44,0);
            }
            outputLogReturnFunction("updateFirmware_download", 44);
        }
        outputLogReturnFunction("updateFirmware_download", 0);
    }
    
    @Override
    public void OnDownloadFirmwareProgress(int receivedByte, int totalByte){
        float progress = (float)receivedByte / (float)totalByte;
        if(progress > currentDownloadProgress + 0.01){
            if(listener != null){
                listener.onFirmwareUpdateProgress("Download firmware.", progress);
            }
            currentDownloadProgress = progress;
        }
    }
    
    @Override
    public void OnSuccess(){
        outputLogCallFunction("updateFirmware_download_OnSuccess");
        
        System.gc();
        
        byte[] fwImage = null;
        try {
            fwImage = FirmwareUpdate.extract(downloadDir, efxFWImageFile);
        } catch (firmwareUpdateException ex) {
            if(listener != null){
                listener.onUpdateFirmware(ex.getErrorStatus(),0);
            }
            outputLogReturnFunction("updateFirmware_update", ex.getErrorStatus());
            return;
        } finally {
            File file = new File(downloadDir + efxFWImageFile);
            if (file.exists()) {
                file.delete();
            }
        }

        currentImagesFirmwareInfo = targetFirmwareInfo;
        firmwareImage = fwImage;
        currentImagesFirmwareUrl = null;

        if(listener != null){
            listener.onFirmwareUpdateProgress("Download firmware.", 1.0f);
        }
        update();
        outputLogReturnFunction("updateFirmware_download_OnSuccess", 0);
    }

    @Override
    public void OnError(FirmwareDownloader.Error error){
        outputLogCallFunction("updateFirmware_download_OnError");
        
        File file = new File(downloadDir + efxFWImageFile);
        if(file.exists()){
            file.delete();
        }
        
        if(listener != null){
            listener.onUpdateFirmware(35,0);
        }
        outputLogReturnFunction("updateFirmware_download_OnError", 0);
    }
    @Override
    public void OnHistoryGet(String str){}
    @Override
    public void OnFileListGet(String model, String requestModel, String [] fileList){}
    
    private void update(){
        Thread updater = new Thread(new Runnable() {
        @Override public void run() {
            updateMain();
            
        }});
        updater.start();
    }
    
    private void updateMain(){
        outputLogCallFunction("updateFirmware_update");

        byte[] fwImage = firmwareImage;
        
        RcxHeaderAnalyzer rcxHeaderAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(fwImage);
        if (rcxHeaderAnalyzer == null) {
            if (listener != null) {
                listener.onUpdateFirmware(43, 0);
            }
            outputLogReturnFunction("updateFirmware_update", 43);

            return;
        }
        
        // check headerInfo
        boolean[] forceUpdateFlag = new boolean[1];
        forceUpdateFlag[0] = true;
        int validateResult = TMUtilityFirmwareUpdater.checkFirmwareInfo(rcxHeaderAnalyzer, this.currentFirmwareInfo.getJson(),targetFirmwareInfo.getVersion(), forceUpdateFlag);
        if (validateResult != 0) {
            if (listener != null) {
                listener.onUpdateFirmware(validateResult, 0);
            }
            outputLogReturnFunction("updateFirmware_update", validateResult);

            return;
        }
        
        if(listener != null){
            listener.onFirmwareUpdateProgress("Sending firmware image.", 0f);
        }
        
        ArrayList<Map> printerUnits = FirmwareInfo.makePrinterUnits(currentFirmwareInfo.getJson());
        if (printerUnits == null) {
            if (listener != null) {
                listener.onUpdateFirmware(43, 0);
            }
            outputLogReturnFunction("updateFirmware_update", 43);

            return;
        }

        int[] maxWaitTime = new int[1];

        int[] result = new int[1];
        result[0] = 255;
        ByteArrayOutputStream writeImage = FirmwareUpdater.createWriteImage(fwImage, rcxHeaderAnalyzer, printerUnits, maxWaitTime, result);
        
        int errStatus;
        if (result[0] != 0) {
            if (listener != null) {
                listener.onUpdateFirmware(result[0], 0);
            }
            outputLogReturnFunction("updateFirmware_update", result[0]);

            return;
        }
        
        ProgressMonitor progressMonitor = new ProgressMonitor();
        progressMonitor.start();
        
        errStatus = nativeEpos2WriteFirmwareImage(mPrinterHandle, writeImage.toByteArray(), false);
                
        progressMonitor.stopMonitor();
        
        if (0 != errStatus) {
            int code = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(errStatus);
            if (listener != null) {
                listener.onUpdateFirmware(code, 0);
            }
            outputLogReturnFunction("updateFirmware_update", code);

            return;
        }
        
        if(listener != null){
            listener.onFirmwareUpdateProgress("Sending firmware image.", 1.0f);
        }
        
        if (listener != null) {
            listener.onUpdateFirmware(0, maxWaitTime[0]);
        }
        outputLogReturnFunction("updateFirmware_update", 0);
    }
    
    // polls the write progress (in millionths) once a second while the image is sent
    class ProgressMonitor extends Thread{
        boolean isMonitor = true;
        long dummyPrintHandle = 1;
        
        public void run(){
            try { sleep(1000); } catch (InterruptedException e) { }
            startMonitor();
        }
        
        public void startMonitor(){
            
            try{
                while (isMonitor) {
                    int p =  nativeEpos2WriteFirmwareImage(this.dummyPrintHandle, null, true);

                    float floatProgress = ((float)p / 1000f) / 1000f;
                    
                    if(listener != null){
                        listener.onFirmwareUpdateProgress("Sending firmware image.", floatProgress);
                    }
                    
                    sleep(1000);
                }
            } catch (InterruptedException e) { 
                stopMonitor();
            } finally {
                stopMonitor();
            }
        }
            
        public void stopMonitor(){
            this.isMonitor = false;
        }
    }
}

/**
 * Verify firmware update for the printer
 * @param targetFirmwareInfo Firmware Information, which will be updated
 * @param listener An instance of FirmwareUpdateListener
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *      <td>Illegal parameter is set.<br>
 *        targetFirmwareInfo or listener is null, or no firmware image has been downloaded.
 *     </td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</tr>
 * </table>
 */
public void verifyUpdate(FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener)
    throws Epos2Exception{
    outputLogCallFunction("verifyUpdate", targetFirmwareInfo);

    try {
        checkHandle();
        
        // check parameter.
        if(listener == null || targetFirmwareInfo == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        if(currentImagesFirmwareInfo == null || firmwareImage == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        try{
            VerifyUpdateMain verifier = new VerifyUpdateMain(targetFirmwareInfo, listener);
            verifier.start();
        } catch(Epos2Exception ex){
            throw ex;
        }
    } catch (Epos2Exception ex) {
        outputLogReturnFunction("verifyUpdate", ex.getErrorStatus());
        throw ex;
    }
    outputLogReturnFunction("verifyUpdate", 0);
}

/**
 * Worker thread of verifyUpdate(FirmwareInfo, ...)
 */
class VerifyUpdateMain extends Thread{
    
    FirmwareUpdateListener listener = null;
    FirmwareInfo currentFirmwareInfo;
    FirmwareInfo targetFirmwareInfo;
    
    
    VerifyUpdateMain(FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener)
        throws Epos2Exception{
        
        if(listener == null || targetFirmwareInfo == null){
             throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        this.listener = listener;
        this.targetFirmwareInfo = targetFirmwareInfo;
        
    }
    
    @Override
    public void run(){
        outputLogCallFunction("verifyUpdate_main");
        
        if(currentImagesFirmwareInfo == null || firmwareImage == null){
            if(listener != null){
                listener.onUpdateVerify(39);
            }
            outputLogReturnFunction("verifyUpdate_main", 39);

            return;
        }
        
        // the cached image must match the requested version
        String targetVersion  = targetFirmwareInfo.getVersion();
        String currentVersion = currentImagesFirmwareInfo.getVersion();
        if(!targetVersion.equals(currentVersion)){
            if(listener != null){
                listener.onUpdateVerify(42);
            }
            outputLogReturnFunction("verifyUpdate_main", 42);
            return;
        }
        
        // check current firmware info
        String []infoStr = new String[]{"temp"};

        // get firmware version of Printer
        int errStatus = nativeEpos2GetFirmwareInformation(mPrinterHandle, 60000, infoStr);
        
        // report failure to read the current firmware information
        if(0 != errStatus && listener != null){
            int  code = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(errStatus);
            if(listener != null){
                listener.onUpdateVerify(code);
            }
            outputLogReturnFunction("verifyUpdate_main", code);
            return;
        }
        String firmwareInfoJson = infoStr[0];
        try{
            currentFirmwareInfo = new FirmwareInfo(firmwareInfoJson);
        }catch(Epos2Exception ex){
            if(listener != null){
                listener.onUpdateVerify(37);
            }
            outputLogReturnFunction("verifyUpdate_main", 37);
            return;
        }

        RcxHeaderAnalyzer rcxHeaderAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(firmwareImage);
        if (rcxHeaderAnalyzer == null) {
            if(listener != null){
                listener.onUpdateVerify(43);
            }
            outputLogReturnFunction("verifyUpdate_main", 43);

            return;
        }
        
        // check headerInfo
        boolean[] forceUpdateFlag = new boolean[1];
        forceUpdateFlag[0] = true;
        int validateResult = TMUtilityFirmwareUpdater.checkFirmwareInfo(rcxHeaderAnalyzer, this.currentFirmwareInfo.getJson(),targetFirmwareInfo.getVersion(), forceUpdateFlag);
        if (validateResult != 0) {
            if (this.listener != null) {
                listener.onUpdateVerify(validateResult);
            }
            outputLogReturnFunction("verifyUpdate_main", validateResult);

            return;
        }

        List<Pair<Integer, FirmwareUpdater.UpdateRequiredType>> enumeratedAreas = 
            TMUtilityFirmwareUpdater.enumUpdateAreas(rcxHeaderAnalyzer, this.currentFirmwareInfo.getJson());
        if (enumeratedAreas.isEmpty()) {
            if(listener != null){
                listener.onUpdateVerify(43);
            }
            outputLogReturnFunction("verifyUpdate_main", 43);

            return;
        }

        boolean isDifferentVersion = false;
        boolean isRetry            = false;
        for (Pair<Integer, FirmwareUpdater.UpdateRequiredType> area : enumeratedAreas) {
            if (area.second == FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED_WITH_REPEAT) {
                isRetry = true;
            } else {
                if (area.second == FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED) {
                    isDifferentVersion = true;
                }
            }
        }

        if (isRetry) {
            if(listener != null){
                listener.onUpdateVerify(45);
            }
            outputLogReturnFunction("verifyUpdate_main", 45);

            return;
        }

        if (isDifferentVersion) {
            if(listener != null){
                listener.onUpdateVerify(42);
            }
            outputLogReturnFunction("verifyUpdate_main", 42);

            return;
        } 
        
        if(listener != null){
            listener.onUpdateVerify(0);
        }
        outputLogReturnFunction("verifyUpdate_main", 0);
    }
}

/**
 * Firmware update for the printer
 * @param url URL of firmware binary file
 * @param user Basic authorization user
 * @param password Basic authorization password
 * @param listener An instance of FirmwareUpdateListener
 * @param context Application context. Its files directory receives the downloaded image.
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *      <td>Illegal parameter is set.<br>
 *        url, user, password, listener or context is null.
 *     </td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</td></tr>
 * </table>
 */
public void updateFirmware(final URL url, final String user, final String password, FirmwareUpdateListener listener, Context context)
    throws Epos2Exception{
    outputLogCallFunction("updateFirmware");

    try {
        checkHandle();
        
        // check parameter.
        if(listener == null || url == null || user == null || password == null || context == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        try{
            UpdateFirmwareWithUrlMain updater = new UpdateFirmwareWithUrlMain(url, user, password, listener, context);
            updater.start();
        } catch(Epos2Exception ex){
            throw ex;
        }
    } catch (Epos2Exception ex) {
        outputLogReturnFunction("updateFirmware", ex.getErrorStatus());
        throw ex;
    }
    outputLogReturnFunction("updateFirmware", 0);
}

/**
 * Worker thread of updateFirmware(URL, ...)
 */
class UpdateFirmwareWithUrlMain extends Thread{
    
    FirmwareUpdateListener listener = null;
    URL firmImageUrl;
    String user;
    String password;
    FirmwareInfo currentFirmwareInfo;
    String downloadDir;
    String efxFWImageFile;
    
    UpdateFirmwareWithUrlMain(final URL url, final String user, final String password, FirmwareUpdateListener listener, Context context)
        throws Epos2Exception{
        
        if(listener == null || url == null || user == null || password == null || context == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        this.listener = listener;
        this.firmImageUrl = url;
        this.user = user;
        this.password = password;
        this.downloadDir = context.getFilesDir().toString() + "/";
        this.efxFWImageFile = "encueh4ugi4ejhcvowkdx";
    }
    
    @Override
    public void run(){
        getCurrent();
    }
    
    private void getCurrent(){
        outputLogCallFunction("updateFirmware_getCurrent");
        
        try{
            String []infoStr = new String[]{"temp"};
            
            if(listener != null){
                listener.onFirmwareUpdateProgress("Preparation.", 0.1f);
            }
            
            // get firmware version of current firmware
            int errStatus = nativeEpos2GetFirmwareInformation(mPrinterHandle, 60000, infoStr);
            if (0 != errStatus) {
                throw new Epos2Exception(errStatus);
            }

            if(listener != null){
                listener.onFirmwareUpdateProgress("Preparation.", 0.8f);
            }
            
            String firmwareInfoJson = infoStr[0];
            currentFirmwareInfo = new FirmwareInfo(firmwareInfoJson);

            if(listener != null){
                listener.onFirmwareUpdateProgress("Preparation.", 1.0f);
            }

            download();
        }catch(Epos2Exception ex){
            int code = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(ex.getErrorStatus());
            if(listener != null){
                listener.onUpdateFirmware(code, 0);
            }
            outputLogReturnFunction("updateFirmware_getCurrent", code);
        }
        outputLogReturnFunction("updateFirmware_getCurrent", 0);
    }

    private void download(){
        Thread downloader = new Thread(new Runnable() {
            @Override public void run() {
                downloadMain();
                
            }});
        downloader.start();
    }
    
    private void downloadMain(){
        outputLogCallFunction("updateFirmware_download");
        
        // avoid unnecessary downloading
        if(currentImagesFirmwareUrl != null && firmwareImage != null){
            if(firmImageUrl.equals(currentImagesFirmwareUrl)){
                update();
                return;
            }
        }
        
        try {
            HttpURLConnection con = (HttpURLConnection)firmImageUrl.openConnection();
            con.setRequestMethod("GET");
            
            String userPassword = this.user + ":" + this.password;
            String encodeAuthorization = Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP);
            con.setRequestProperty("Authorization", "Basic " + encodeAuthorization);
            
            if (listener != null) {
                listener.onFirmwareUpdateProgress("Download firmware.", 0.0f);
            }
            
            con.connect();
            
            int status = con.getResponseCode();
            if(status != HttpURLConnection.HTTP_OK){
                if(this.listener != null){
                    this.listener.onUpdateFirmware(35, 0);
                }
                outputLogReturnFunction("updateFirmware_download", 35);

                return;
            }
            
            File dir = new File(downloadDir);
            dir.mkdirs();
            
            File file = new File(downloadDir + efxFWImageFile);
            file.createNewFile();

            FileOutputStream firmwareImageOutputStream = new FileOutputStream(downloadDir + efxFWImageFile);
            
            final boolean isContentLengthAvailable;
            final int contentLength = con.getContentLength();
            if (contentLength > 0) {
                isContentLengthAvailable = true;
            } else {
                isContentLengthAvailable = false;
            }
            
            InputStream downloadFirmwareIS = con.getInputStream();
            byte[] bytes = new byte[1024]; 
            int read = 0;
            int totalRead = 0;
            int lastProgressedRead = 0;
            
            while ((read = downloadFirmwareIS.read(bytes)) != -1) {
                firmwareImageOutputStream.write(bytes, 0, read);
                
                totalRead += read;
                
                if(isContentLengthAvailable && lastProgressedRead + 1024*1024 <= totalRead){
                    float progress = (float)totalRead/(float)contentLength;
        
                    if(listener != null){
                        listener.onFirmwareUpdateProgress("Download firmware.", progress);
                    }
                    
                    lastProgressedRead = totalRead;
                }
            }  
        
            downloadFirmwareIS.close();
            firmwareImageOutputStream.close();
            
            byte[] fwImage = null;
            try {
                fwImage = FirmwareUpdate.extract(downloadDir, efxFWImageFile);
            } catch (firmwareUpdateException ex) {
                if(listener != null){
                    listener.onUpdateFirmware(ex.getErrorStatus(),0);
                }
                outputLogReturnFunction("updateFirmware_update", ex.getErrorStatus());
                return;
            } finally {
                file = new File(downloadDir + efxFWImageFile);
                if(file.exists()){
                    file.delete();
                }
            }

            currentImagesFirmwareUrl = firmImageUrl;
            firmwareImage = fwImage;
            currentImagesFirmwareInfo = null;
    
            if(listener != null){
                listener.onFirmwareUpdateProgress("Download firmware.", 1.0f);
            }
            update();
        } catch (IOException ex) {
            if(listener != null){
                listener.onUpdateFirmware(35,0);
            }
            outputLogReturnFunction("updateFirmware_download", 35);
        }
    }
    
    private void update(){
        Thread updater = new Thread(new Runnable() {
        @Override public void run() {
            updateMain();
            
        }});
        updater.start();
    }
    
    private void updateMain(){
        outputLogCallFunction("updateFirmware_update");

        byte[] fwImage = firmwareImage;
        
        RcxHeaderAnalyzer rcxHeaderAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(fwImage);
        if (rcxHeaderAnalyzer == null) {
            if(listener != null){
                listener.onUpdateFirmware(43, 0);
            }
            outputLogReturnFunction("updateFirmware_update", 43);

            return;
        }
        
        // check headerInfo
        boolean[] forceUpdateFlag = new boolean[1];
        forceUpdateFlag[0] = true;
        String targetVersion = "";
        int validateResult = TMUtilityFirmwareUpdater.checkFirmwareInfo(rcxHeaderAnalyzer, this.currentFirmwareInfo.getJson(),targetVersion, forceUpdateFlag);
        
        if (validateResult != 0) {
            if (listener != null) {
                listener.onUpdateFirmware(validateResult, 0);
            }
            outputLogReturnFunction("updateFirmware_update", validateResult);

            return;
        }
        
        if(listener != null){
            listener.onFirmwareUpdateProgress("Sending firmware image.", 0f);
        }
        
        ArrayList<Map> printerUnits = FirmwareInfo.makePrinterUnits(currentFirmwareInfo.getJson());
        if (printerUnits == null) {
            if (listener != null) {
                listener.onUpdateFirmware(43, 0);
            }
            outputLogReturnFunction("updateFirmware_update", 43);

            return;
        }

        int[] maxWaitTime = new int[1];

        int[] result = new int[1];
        result[0] = 255;
        ByteArrayOutputStream writeImage = FirmwareUpdater.createWriteImage(fwImage, rcxHeaderAnalyzer, printerUnits, maxWaitTime, result);
        
        int errStatus;
        if (result[0] != 0) {
            if (listener != null) {
                listener.onUpdateFirmware(result[0], 0);
            }
            outputLogReturnFunction("updateFirmware_update", result[0]);

            return;
        }
        
        ProgressMonitor progressMonitor = new ProgressMonitor();
        progressMonitor.start();
        
        errStatus = nativeEpos2WriteFirmwareImage(mPrinterHandle, writeImage.toByteArray(), false);
                
        progressMonitor.stopMonitor();
        
        if (0 != errStatus) {
            int code = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(errStatus);
            if (listener != null) {
                listener.onUpdateFirmware(code, 0);
            }
            outputLogReturnFunction("updateFirmware_update", code);

            return;
        }
        
        if(listener != null){
            listener.onFirmwareUpdateProgress("Sending firmware image.", 1.0f);
        }
        
        if (listener != null) {
            listener.onUpdateFirmware(0, maxWaitTime[0]);
        }
        outputLogReturnFunction("updateFirmware_update", 0);
    }
    
    // polls the write progress (in millionths) once a second while the image is sent
    class ProgressMonitor extends Thread{
        boolean isMonitor = true;
        long dummyPrintHandle = 1;
        
        public void run(){
            try { sleep(1000); } catch (InterruptedException e) { }
            startMonitor();
        }
        
        public void startMonitor(){
            
            try{
                while (isMonitor) {
                    int p =  nativeEpos2WriteFirmwareImage(this.dummyPrintHandle, null, true);

                    float floatProgress = ((float)p / 1000f) / 1000f;
                    
                    if(listener != null){
                        listener.onFirmwareUpdateProgress("Sending firmware image.", floatProgress);
                    }
                    
                    sleep(1000);
                }
            } catch (InterruptedException e) { 
                stopMonitor();
            } finally {
                stopMonitor();
            }
        }
            
        public void stopMonitor(){
            this.isMonitor = false;
        }
    }
}

/**
 * Verify firmware update for the printer
 * @param url URL of firmware binary file
 * @param user Basic authorization user
 * @param password Basic authorization password
 * @param listener An instance of FirmwareUpdateListener with url acquisition function
 * @throws Epos2Exception <br>
 * Exception Code <br>
 * <table border=1>
 * <tr>
 * <th>Code</th>
 * <th>Description</th>
 * </tr>
 * <tr><td>{@link Epos2Exception#ERR_PARAM Epos2Exception.ERR_PARAM }</td>
 *      <td>Illegal parameter is set.<br>
 *        url, user, password or listener is null, or no firmware image has been downloaded.
 *     </td></tr>
 * <tr><td>{@link Epos2Exception#ERR_IN_USE Epos2Exception.ERR_IN_USE }</td>
 *    <td>The operation of the firmware version was performed in another instance.</tr>
 * </table>
 */
public void verifyUpdate(final URL url, final String user, final String password, FirmwareUpdateListener listener)
    throws Epos2Exception{
    outputLogCallFunction("verifyUpdate", url);

    try {
        checkHandle();
        
        // check parameter.
        if(listener == null || url == null || user == null || password == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        if(currentImagesFirmwareUrl == null || firmwareImage == null){
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        try{
            VerifyUpdateWithUrlMain verifier = new VerifyUpdateWithUrlMain(url, user, password, listener);
            verifier.start();
        } catch(Epos2Exception ex){
            throw ex;
        }
    } catch (Epos2Exception ex) {
        outputLogReturnFunction("verifyUpdate", ex.getErrorStatus());
        throw ex;
    }
    outputLogReturnFunction("verifyUpdate", 0);
}

/**
 * Worker thread of verifyUpdate(URL, ...)
 */
class VerifyUpdateWithUrlMain extends Thread{
    
    FirmwareUpdateListener listener = null;
    FirmwareInfo currentFirmwareInfo;
    URL firmImageUrl;
    
    VerifyUpdateWithUrlMain(final URL url, final String user, final String password, FirmwareUpdateListener listener)
        throws Epos2Exception{
        
        if(listener == null || url == null || user == null || password == null){
             throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        
        this.listener = listener;
        this.firmImageUrl = url;
    }
    
    @Override
    public void run(){
        outputLogCallFunction("verifyUpdate_main");
        
        if(currentImagesFirmwareUrl == null || firmwareImage == null){
            if(listener != null){
                listener.onUpdateVerify(39);
            }
            outputLogReturnFunction("verifyUpdate_main", 39);

            return;
        }
        
        // the cached image must come from the requested URL
        if(!firmImageUrl.equals(currentImagesFirmwareUrl)){
            if(listener != null){
                listener.onUpdateVerify(42);
            }
            outputLogReturnFunction("verifyUpdate_main", 42);
            return;
        }
        
        // check current firmware info
        String []infoStr = new String[]{"temp"};

        // get firmware version of Printer
        int errStatus = nativeEpos2GetFirmwareInformation(mPrinterHandle, 60000, infoStr);
        
        // report failure to read the current firmware information
        if(0 != errStatus && listener != null){
            int  code = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(errStatus);
            if(listener != null){
                listener.onUpdateVerify(code);
            }
            outputLogReturnFunction("verifyUpdate_main", code);
            return;
        }
        String firmwareInfoJson = infoStr[0];
        try{
            currentFirmwareInfo = new FirmwareInfo(firmwareInfoJson);
        }catch(Epos2Exception ex){
            if(listener != null){
                listener.onUpdateVerify(37);
            }
            outputLogReturnFunction("verifyUpdate_main", 37);
            return;
        }

        RcxHeaderAnalyzer rcxHeaderAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(firmwareImage);
        if (rcxHeaderAnalyzer == null) {
            if(listener != null){
                listener.onUpdateVerify(43);
            }
            outputLogReturnFunction("verifyUpdate_main", 43);

            return;
        }
        
        // check headerInfo
        boolean[] forceUpdateFlag = new boolean[1];
        forceUpdateFlag[0] = true;
        String targetVersion = "";
        int validateResult = TMUtilityFirmwareUpdater.checkFirmwareInfo(rcxHeaderAnalyzer, this.currentFirmwareInfo.getJson(),targetVersion, forceUpdateFlag);
        if (validateResult != 0) {
            if (listener != null) {
                listener.onUpdateVerify(validateResult);
            }
            outputLogReturnFunction("verifyUpdate_main", validateResult);

            return;
        }

        List<Pair<Integer, FirmwareUpdater.UpdateRequiredType>> enumeratedAreas = 
            TMUtilityFirmwareUpdater.enumUpdateAreas(rcxHeaderAnalyzer, this.currentFirmwareInfo.getJson());
        if (enumeratedAreas.isEmpty()) {
            if(listener != null){
                listener.onUpdateVerify(43);
            }
            outputLogReturnFunction("verifyUpdate_main", 43);

            return;
        }

        boolean isDifferentVersion = false;
        boolean isRetry            = false;
        for (Pair<Integer, FirmwareUpdater.UpdateRequiredType> area : enumeratedAreas) {
            if (area.second == FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED_WITH_REPEAT) {
                isRetry = true;
            } else {
                if (area.second == FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED) {
                    isDifferentVersion = true;
                }
            }
        }

        if (isRetry) {
            if(listener != null){
                listener.onUpdateVerify(45);
            }
            outputLogReturnFunction("verifyUpdate_main", 45);

            return;
        }

        if (isDifferentVersion) {
            if(listener != null){
                listener.onUpdateVerify(42);
            }
            outputLogReturnFunction("verifyUpdate_main", 42);

            return;
        } 
        
        if(listener != null){
            listener.onUpdateVerify(0);
        }
        outputLogReturnFunction("verifyUpdate_main", 0);
    }
}
}
