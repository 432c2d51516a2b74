package com.epson.epos2.cat;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.storage.ConnectionInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * This class provides methods to control the payment terminal comfortably.
 * All methods of this class may return Epos2Exception to indicate error.
 * @see com.epson.epos2
 */
public class Cat {

  /**
   * This class provides methods to control the payment terminal comfortably.
   * @param context Enter the context (activity's or application's).
   * @throws Epos2Exception Refer to the return values (error codes).
   * @see #finalize()
   */
  public Cat(Context context) throws Epos2Exception {
    // This must run first. Every log helper below calls a reflected Method field, and until this
    // runs those fields are null. The helpers swallow the resulting exception, so logging before
    // this line is silently lost rather than failing.
    initializeOutputLogFunctions(context);
    outputLogCallFunction("Cat", context);

    // The storage path is set before the native environment is initialized, so anything the native
    // side opens on start-up can already find it.
    ConnectionInfo.setStoragePath(context);
    
    // Initialize the native environment of the SDK
    try {
      // The native initializer is reached by reflection. If the class or method cannot be found,
      // the error is only logged and printed, and construction goes on to create the handle
      // anyway.
      Class<?> NativeInitializerClass = Class.forName("com.epson.epos2.NativeInitializer");
      Method initializeNativeEnv = NativeInitializerClass.getDeclaredMethod("initializeNativeEnv", Context.class);
      initializeNativeEnv.setAccessible(true);
      // The receiver passed to invoke is ignored for a static method, so passing the Class object
      // works only while initializeNativeEnv stays static.
      initializeNativeEnv.invoke(NativeInitializerClass, context);
    } catch (Exception ex) {
      outputException("Cat", ex);
      ex.printStackTrace();
    }

    // The context is kept because connect() passes it to the native connect. It is stored before
    // the handle is created.
    mContext = context;

    // Initialize CatInstance.
    initializeCatInstance();

    outputLogEvent("Cat", context);
  }

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_CREDIT         = 0;

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_DEBIT          = 1; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_UNIONPAY       = 2; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_EDY            = 3; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_ID             = 4; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_NANACO         = 5; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_QUICPAY        = 6; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_SUICA          = 7; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_WAON           = 8; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_POINT          = 9; 

  /**
   * The meaning of the following service code is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int SERVICE_COMMON         = 10;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_LUMP_SUM = 0;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_BONUS_1 = 1;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_BONUS_2 = 2;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_BONUS_3 = 3;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_INSTALLMENT_1 = 4;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_INSTALLMENT_2 = 5;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_REVOLVING = 6;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_COMBINATION_1 = 7;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_COMBINATION_2 = 8;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_DEBIT = 9;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public static final int PAYMENT_CONDITION_ELECTRONIC_MONEY = 10;

  /**
   * The meaning of the following payment condition is the same as POS for .NET.<br/>
   *    It can not be used in this API (Java version).<br/>
   */
  public final static int PAYMENT_CONDITION_OTHER = 11;

  /**
   * The meaning of the following power state is the same as POS for .NET.<br/>
   *   It can not be used in this API (Java version).<br/>
   */
  public static final int SUE_POWER_ONLINE = 2001;

  /**
   * The meaning of the following power state is the same as POS for .NET.<br/>
   *   It can not be used in this API (Java version).<br/>
   */
  public static final int SUE_POWER_OFF_OFFLINE = 2004;

  /**
   * The meaning of the following device status is the same as POS for .NET.<br/>
   *   It can not be used in this API (Java version).<br/>
   */
  public static final int SUE_LOGSTATUS_OK       = 0;

  /**
   * The meaning of the following device status is the same as POS for .NET.<br/>
   *   It can not be used in this API (Java version).<br/>
   */
  public static final int SUE_LOGSTATUS_NEARFULL = 1;

  /**
   * The meaning of the following device status is the same as POS for .NET.<br/>
   *   It can not be used in this API (Java version).<br/>
   */
  public static final int SUE_LOGSTATUS_FULL     = 2;


  /**
   * True
   *
   */
  public static final int TRUE            = 1;

  /**
   * False
   *
   */
  public static final int FALSE           = 0;

  /**
   * Set the parameter to the value set by other commands.
   *
   */
  public static final int PARAM_DEFAULT   = -2;

  /**
   * Reconnecting event.
   *
   */
  public static final int EVENT_RECONNECTING = 0;

  /**
   * The communication has been re-established.
   *
   */
  public static final int EVENT_RECONNECT = 1;

  /**
   * Communication may have been cut off.
   *
   */
  public static final int EVENT_DISCONNECT = 2;

  /**
   * To initialize the SDK's handle to issue commands to the device.<br/>
   *
   * @throws Epos2Exception Refer to the return values (error codes).
   * @see #finalize()
   */
  protected void initializeCatInstance()
    throws Epos2Exception {
    // The native call writes the new handle into element 0 of this one-element array. The return
    // value carries only the status.
    long[] bufHandle = new long[1];
    int errStatus = nativeEpos2CreateHandle(bufHandle);
    // On failure mCatHandle stays 0. Every later command then fails in checkHandle() with 255, and
    // every listener setter returns without storing anything.
    if(NO_EXCEPTION != errStatus) {
      throw new Epos2Exception(errStatus);
    }
    mCatHandle = bufHandle[0];
    // The local copy is cleared once the handle lives only in mCatHandle.
    bufHandle[0] = 0L;
  }

  /**
   * Use the command to destroy the SDK's handle when you have finished using the SDK object.
   * @throws Throwable 
   * @see #initializeCatInstance()
   */
  @Override
  protected void finalize()
    throws Throwable {
    outputLogCallFunction("finalize");

    // Listeners are dropped before disconnecting, so any callback raised while the disconnect is
    // in progress finds no listener and reports nothing to the caller.
    mAuthorizeSalesListener = null;
    mAuthorizeVoidListener = null;
    mAuthorizeRefundListener = null;
    mAuthorizeCompletionListener = null;
    mAccessDailyLogListener = null;
    mDirectIOCommandReplyListener = null;
    mStatusUpdateListener = null;
    mConnectionListener = null;
    
    try {
      // A handle of 0 means there is nothing to release. Resetting it to 0 afterwards stops a
      // second pass from disconnecting or destroying the same handle twice.
      if(0 != mCatHandle) {
        // The disconnect status is ignored here. The handle is destroyed whether or not the
        // disconnect succeeded.
        nativeEpos2Disconnect(mCatHandle);
        nativeEpos2DestroyHandle(mCatHandle);
        mCatHandle = 0;
      }
    }
    finally {
      // The superclass finalizer runs even if the native disconnect or destroy throws.
      super.finalize();
    }
    // By this point mCatHandle is 0, so this log entry carries handle 0 rather than the destroyed
    // value.
    outputLogReturnFunction("finalize", NO_EXCEPTION);
  }
  
  static {
    try {
      // Only NoClassDefFoundError is caught. If the library cannot be loaded, UnsatisfiedLinkError
      // still escapes from class initialization.
      System.loadLibrary("epos2");
    }
    catch (NoClassDefFoundError e) {
    }
  }
  
  /**
   * Connects to the payment terminal.
   * @param TargetPort port name<br/>
   * <br/>
   * Examples<br/>
   * USB: "USB:"<br/>
   * Bluetooth: "BT:<BD ADDRESS>"<br/>
   * Ethernet: "TCP:" + "IP ADDRESS"<br/>
   * <br/>
   * Example for RS232C specification (multiple serial ports:<br/>
   * Serial number: "COM:COM1(/dev/ttyS0)"<br/>
   * Serial number: "COM:COM2(/dev/ttyS1)"<br/>
   * Serial number: "COM:COM3(/dev/ttyS2)"<br/>
   *          :<br/>
   * Serial number: "COM:COM10(/dev/ttyS9)"<br/>
   * Serial number: "COM:COM11(/dev/ttyS10)"<br/>
   *          :<br/>
   * Serial number: "COM:COM20(/dev/ttyS19)"<br/>
   * Serial number: "COM:COM21(/dev/ttyUSB0)" and "COM:ttyUSB0"<br/>
   * Serial number: "COM:COM22(/dev/ttyUSB1)" and "COM:ttyUSB1"<br/>
   *          :<br/>
   * Serial number: "COM:COM30(/dev/ttyUSB9)" and "COM:ttyUSB9"<br/>
   * * You can also specify the character string in parentheses directly.<br/>
   * <br/>
   * Example for RS484 specification (multiple serial ports:<br/>
   * Serial number: "COM:COM1(/dev/ttyS0)"<br/>
   * Serial number: "COM:COM2(/dev/ttyS1)"<br/>
   * Serial number: "COM:COM3(/dev/ttyS4)"<br/>
   *          :<br/>
   * Serial number: "COM:COM10(/dev/ttyS5)"<br/>
   * Serial number: "COM:COM11(/dev/ttyS6)"<br/>
   *          :<br/>
   * Serial number: "COM:COM20(/dev/ttyS15)"<br/>
   * Serial number: "COM:COM21(/dev/ttyUSB0)" and "COM:ttyUSB0"<br/>
   * Serial number: "COM:COM22(/dev/ttyUSB1)" and "COM:ttyUSB1"<br/>
   *          :<br/>
   * Serial number: "COM:COM30(/dev/ttyUSB9)" and "COM:ttyUSB9"<br/>
   * * You can also specify the character string in parentheses directly.
   *
   * @param timeout timeout period (ms)
   * @throws Epos2Exception Refer to the return values (error codes).
   * @see #disconnect()
   */
  public void connect(String TargetPort, int timeout)
    throws Epos2Exception {
    outputLogCallFunction("connect", TargetPort, timeout);

    try {
      // A null port is rejected with status 1 before the handle is checked. A null port therefore
      // reports 1 even when there is no handle.
      if(null == TargetPort) {
        throw new Epos2Exception(Epos2Exception.ERR_PARAM);
      }

      // When no handle exists, this throws 255 before the native connect is attempted.
      checkHandle();

      // The int timeout is widened to the long the native signature expects. Its value is not
      // range-checked here, unlike setTimeout().
      int errStatus = nativeEpos2Connect(mCatHandle, TargetPort, timeout, mContext);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      // Only Epos2Exception is logged and rethrown. Any other exception from the native call
      // leaves without a return log entry.
      outputException("connect", e);
      outputLogReturnFunction("connect", e.getErrorStatus(), TargetPort, timeout);
      throw e;
    }
    // This success entry is written only when no exception was thrown.
    outputLogReturnFunction("connect", NO_EXCEPTION, TargetPort, timeout);
  }

  /**
   * This command disconnects from the device connected with connect.
   *
   * @throws Epos2Exception Refer to the return values (error codes).
   * @see #connect(String,int)
   */
  public void disconnect()
    throws Epos2Exception {
    outputLogCallFunction("disconnect");
    
    try {
      // The same pattern holds for every command: handle check, native call, then a non-zero
      // status is turned into Epos2Exception and logged in the catch before being rethrown.
      checkHandle();

      int errStatus = nativeEpos2Disconnect(mCatHandle);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("disconnect", e);
      outputLogReturnFunction("disconnect", e.getErrorStatus());
      throw e;
    }

    outputLogReturnFunction("disconnect", NO_EXCEPTION);
  }

  /**
   * This command provides the information about the payment terminal's status.
   *
   * @return Status data obtained, or null
   */
  public CatStatusInfo getStauts() {
    // The logged name "getStatus" differs from the method name, so log entries must be searched by
    // the logged string.
    outputLogCallFunction("getStatus");
      
    // Unlike the command methods, there is no checkHandle() here. The current mCatHandle value,
    // including 0, is handed to the native call, and the native result, including null, is
    // returned to the caller.
    CatStatusInfo status = nativeEpos2GetStatus(mCatHandle);

    if (status != null) {
      // The connection value is stored in a static field, so the most recent status from any Cat
      // instance overwrites it for all instances.
      connection = status.getConnection();
      outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
    } else {
      // RETURN_NULL (257) is only a log code marking a null result. It is never thrown.
      outputLogReturnFunction("getStatus", RETURN_NULL);
    }

    return status;
  }

  /**
   * To obtain the information about errors that have occurred in OPOS mode.<br/>
   *
   * @return OPOS error code obtained, or 0 if there is no handle.
   */
  public int getOposErrorCode() {
    outputLogCallFunction("getOposErrorCode");

    // With no handle this returns 0 early, and no return entry is written to the log.
    if (mCatHandle == 0) {
      return 0;
    }

    // The native OPOS code is returned as is and logged in the result slot.
    int errStatus = nativeEpos2GetOposErrorCode(mCatHandle);
    outputLogReturnFunction("getOposErrorCode", errStatus);

    return errStatus;
  }

  /**
   * To perform salse authorization.
   * 
   * @param service Pass one of the following constants, which specify the service codes shown in the table below.
   * @param totalAmount Specify in hundreds of yen (the upper and lower two digits are ignored), i.e., ¥10,000 is 100.
   * @param sequence Specify the number assigned to the request (0 - 9999).
   * @throws Epos2Exception Refer to the return value (error code) for more details.<br/>
   *  1. Refer to the return values (error codes). Pay particular attention to the following:<br/>
   *      ERR_HANDLE        <br/>
   * ERR_DEVICE_OFFLINE <br/>
   * ERR_SEQ_NUMBER_POS <br/>
   * ERR_SEQ_NUMBER_DEV <br/>
   * ERR_IN_OPERATION <br/>
   *
   *
   * <br/>
   * 2. The values listed in the table below are the corresponding error codes among the return values/general errors<br/>
   *    stipulated in JEITA.<br/>
   * Although there are other possible error codes, these are the most common ones.<br/>
   *
   *
   * Code <br/>    Description, causes, remedies<br/>
   * ERR_RESOURCE_BUSY <br/>
   *     A method is called while a method of the same type is running, preventing<br/>
   *    processing.<br/>
   *    For this reason, check the processing and call the method again.<br/>
   *
   * <br/>
   *      ERR_ILLEGAL <TD>Inputting CAT_ERROR_CODE_NO_REFER is not permitted. <br/>
   * <br/>
   *      ERR_CONNECT
   *      A device malfunction was detected, preventing communications from being established.
   *      An attempt was made to authorize payment or access daily logs using a device that is not
   *      capable of authorizing payment or accessing daily logs.
   *
   *
   * <br/>
   *      ERR_PARAM: <br/>
   *      The service parameter is incorrect.
   *
   *      ERR_TIMEOUT: <br/>
   *      The communication has timed out, or the device terminal is not connected.
   *
   *      ERR_IN_OPERATION: <br/>
   *      A message from the other party is waiting to be received.
   *
   *      ERR_FAILURE     : <br/>
   *      There was a problem that did not match any other code.               <br/>
   *      - Check that there is no mistake in the method parameters,
   *      - Check that the log file does not contain any mistakes.
   *
   * <br/>
   *    Refer to the codes as the description and causes.<br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_NO_REFER<br/>
   * Definition of its description, cause, and the corrective action: Not referenced.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_PARAM_ERROR<br/>
   * The definition of its description, cause, and the corrective action: Invalid parameter.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_OFFLINE<br/>
   * Definition of the description, cause and corrective action: Offline<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_CB_COLLAPSE<br/>
   * Definition of the description, cause, and the corrective action: CB's got stuck together.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_COM_TIMEOUT<br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *         Communication timed out, or power is not being supplied.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_NO_SALE<br/>
   * Definition of the description, cause, and the corrective action: <br/>
   *     The payment terminal does not permit sales authorization.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_NOT_FOUND<br/>
   * Definition of the description, cause, and the corrective action: Data not found.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_NO_VOID <br/>
   * Definition of the description, cause, and the corrective action: <br/>
   *       The payment terminal does not permit void authorization.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_NO_REFUND <br/>
   * Definition of the description, cause, and the corrective action: <br/>
   *        The payment terminal does not permit refund authorization.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_NO_CLOSE <br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *         The payment terminal does not permit completion authorization.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_PAYMENT_SERVICE_DOWN <br/>
   * Definition of the description, cause, and the corrective action: Communication timeout.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_VALUE_NOT_FOUND<br/>
   * Definition of the description, cause, and the corrective action: Value not found.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_PAYMENT_SERVICE_NOT_USE<br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *          The settings prohibit this payment service from being used.<br/>
   * <br/>
   *
   * <br/>
   *    Error definition: CAT_ERROR_CODE_PAYMENT_SERVICE_HOLD<br/>
   * Description definition, cause, and corrective action: Suspended.<br/>
   * <br/>
   *
   * <br/>
   *    If you need to check the error codes obtained from the payment terminal for more<br/>
   *        details, view the following CAT_RESULT_* definitions.<br/>
   * <br/>
   *
   * <br/>
   *    Payment terminal retry count: CAT_RESULT_RETRY_COUNT_OVER<br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *         The payment terminals have reached the upper limit on the number of retries.<br/>
   * <br/>
   *
   * <br/>
   *    Payment terminal PCI: CAT_RESULT_INVALID_PCI_FORMAT<br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *         There is a problem with the payment terminal's PCI settings.<br/>
   * <br/>
   *
   * <br/>
   *    CAT_RESULT_SOCKET_ERROR<br/>
   * Definition of the description, cause, and the corrective action: A socket error occurred.<br/>
   * <br/>
   *
   * <br/>
   *    Undefined value: CAT_RESULT_INIT<br/>
   * <br/>
   *
   * 3. Other Error Definitions<br/>
   * <br/>
   *    Undefined value: CAT_LOG_ERROR_CODE_INIT<br/>
   * <br/>
   *
   * <br/>
   *    Too many CB reader errors: CAT_LOG_ERROR_CODE_TOO_MANY_CB_READER_ERROR<br/>
   * Definition of the description, cause, and the corrective action: <br/>
   *    Multiple CB reader errors occurred.<br/>
   *
   * <br/>
   *    Undefined value: CAT_RESULT_LOG_INIT<br/>
   * <br/>
   *    CB's have got stuck together (CB error): CAT_RESULT_LOG_CB_COLLAPSE<br/>
   * Definition of the description, cause, and the corrective action: <br/>
   *         Two or more credit cards have got stuck together in the CB card unit.<br/>
   * <br/>
   *
   * <br/>
   *    Uncompleted CD log: CAT_RESULT_LOG_CD_DATA_REMAIN<br/>
   * Definition of the description, cause, and the corrective action: <br/>
   *    There is no daily log data to aggregate.<br/>
   *
   * <br/>
   *    CD log full: CAT_RESULT_LOG_CD_FULL<br/>
   * Definition of the description, cause, and the corrective action: CD logs full<br/>
   *
   * <br/>
   *    CM log full: CAT_RESULT_LOG_CM_FULL<br/>
   * Definition of the description, cause, and the corrective action: CM logs full<br/>
   *
   * <br/>
   *    Data used for calculation is invalid: CAT_RESULT_LOG_CALC_FAIL<br/>
   * Definition of the description, cause, and the corrective action: The daily data used for<br/>
   *    aggregation calculations is invalid.<br/>
   *
   * 4. Payment terminal processing results<br/>
   * <br/>
   *
   *    Processing is in progress: CAT_PROCESS_SUCCESS_EXECUTION<br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *              Communication results and processing of the payment terminal are normal.
   * <br/>
   *
   * <br/>
   *    Processing is suspended: CAT_PROCESS_SUCCESS_INTERRUPTED<br/>
   * Definition of the description, cause, and the corrective action: Processing is suspended.<br/>
   * <br/>
   *
   * <br/>
   *    Processing succeeded: CAT_PROCESS_SUCCESS_COMPLETED<br/>
   * Definition of the description, cause, and the corrective action: Processing succeeded.<br/>
   * <br/>
   *
   * <br/>
   *    Processing failed: CAT_PROCESS_FAILURE<br/>
   * Definition of the description, cause, and the corrective action:<br/>
   *    Processing failed. There was a transmission error etc.<br/>
   *
   * 5.Payment service type<br/>
   * <br/>
   *
   *    Credit: CAT_PAYMENT_SERVICE_TYPE_CREDIT<br/>
   * <br/>
   *    EDY: CAT_PAYMENT_SERVICE_TYPE_EDY<br/>
   * <br/>
   *    NANACO: CAT_PAYMENT_SERVICE_TYPE_NANACO<br/>
   * <br/>
   *    Suica type: CAT_PAYMENT_SERVICE_TYPE_SUICA<br/>
   * <br/>
   *    Edy & Suica type: CAT_PAYMENT_SERVICE_TYPE_EDY_SUICA<br/>
   * <br/>
   *
   * 6.Payment terminal processing status<br/>
   * <br/>
   *    Initialization: CAT_PROCESS_TYPE_NONE<br/>
   * <br/>
   * <br/>
   *    Read in progress: CAT_PROCESS_TYPE_READING<br/>
   * <br/>
   * <br/>
   *    Communication in progress: CAT_PROCESS_TYPE_COMMUNICATION<br/>
   * <br/>
   * <br/>
   *    Initialization: CAT_PROCESS_TYPE_INITIALIZE<br/>
   * <br/>
   * <br/>
   *    Completed: CAT_PROCESS_TYPE_COMPLETE<br/>
   * <br/>
   *
   * 7. Payment terminal operation results<br/>
   * <br/>
   *    Initialization: CAT_COMPLETION_CODE_NONE<br/>
   * <br/>
   * <br/>
   *    Successful processing: CAT_COMPLETION_CODE_SUCCESS<br/>
   * <br/>
   * <br/>
   *    Void: CAT_COMPLETION_CODE_VOID<br/>
   * <br/>
   * <br/>
   *    Backup: CAT_COMPLETION_CODE_BACKUP<br/>
   * <br/>
   * <br/>
   *    Retry: CAT_COMPLETION_CODE_RETRY<br/>
   * <br/>
   * <br/>
   *    Cancelled: CAT_COMPLETION_CODE_CANCEL<br/>
   * <br/>
   * <br/>
   *    Waiting for input: CAT_COMPLETION_CODE_INPUT_WAIT<br/>
   * <br/>
   * <br/>
   *    Input error: CAT_COMPLETION_CODE_INPUT_ERROR<br/>
   * <br/>
   *    Backup by correcting the input: CAT_COMPLETION_CODE_INPUT_BACKUP<br/>
   * <br/>
   * <br/>
   *    Finished after checking expiration date: CAT_COMPLETION_CODE_SUCCESS_EXPI_CHECK<br/>
   *  
   * <br/>
   * The timeout used for this request is the one set with setTimeout.<br/>
   * The upper limit is 999 seconds.<br/>
   * So, set a value between "0" and "999000"; this is set to "0" by default.
   * 
   * @see #getTimeout()
   */
  public void authorizeSales(int service, int totalAmount, int sequence)
    throws Epos2Exception {
    outputLogCallFunction("authorizeSales");

    try {
      // No range check is made on service, totalAmount or sequence here. The documented 0–9999
      // sequence range and the amount units are left to the native side.
      checkHandle();

      // The timeout and training mode are not per-call arguments. They are the values last stored
      // by setTimeout() and setTrainingMode(), defaulting to 0 and FALSE. The int arguments are
      // widened to long for the native call.
      int errStatus = nativeEpos2AuthorizeSale(mCatHandle,
                                           service,
                                           totalAmount,
                                           sequence,
                                           mTimeout, mTrainingMode);
      // A zero status only means the request was accepted. The authorization outcome arrives later
      // through onCatAuthorizeSales.
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("authorizeSales", e);
      outputLogReturnFunction("authorizeSales", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("authorizeSales", NO_EXCEPTION);
  }

  /**
   * To cancel existing payments.
   * 
   * @param service Pass one of the following constants, which specify the service codes shown in the table below.
   * @param totalAmount Specify in hundreds of yen (the upper and lower two digits are ignored), i.e., ¥10,000 is 100.
   * @param sequence Specify the number assigned to the request (0 - 9999).
   * @throws Epos2Exception
   */
  public void authorizeVoid(int service, int totalAmount, int sequence)
    throws Epos2Exception {
    outputLogCallFunction("authorizeVoid");

    try {
      checkHandle();

      // Same as authorizeSales. It uses the stored timeout and training mode, and the result is
      // reported through onCatAuthorizeVoid.
      int errStatus = nativeEpos2AuthorizeVoid(mCatHandle,
                                           service,
                                           totalAmount,
                                           sequence,
                                           mTimeout,
                                           mTrainingMode);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("authorizeVoid", e);
      outputLogReturnFunction("authorizeVoid", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("authorizeVoid", NO_EXCEPTION);
  }

  /**
   * Issues refund authorization.
   * 
   * @param service Pass one of the following constants, which specify the service codes
   *    shown in the table below.
   * @param totalAmount Specify in hundreds of yen (the upper and lower two digits are ignored),
   *    i.e., ¥10,000 is 100.
   * @param sequence Specify the number assigned to the request (0 - 9999)
   * @throws Epos2Exception 
   */
  public void authorizeRefund(int service, int totalAmount, int sequence)
    throws Epos2Exception {
    outputLogCallFunction("authorizeRefund");

    try {
      checkHandle();

      // Same as authorizeSales. The result is reported through onCatAuthorizeRefund.
      int errStatus = nativeEpos2AuthorizeRefund(mCatHandle,
                                             service,
                                             totalAmount,
                                             sequence,
                                             mTimeout,
                                             mTrainingMode);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("authorizeRefund", e);
      outputLogReturnFunction("authorizeRefund", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("authorizeRefund", NO_EXCEPTION);
  }

  /**
   * Issues completion authorization.
   * 
   * @param service Pass one of the following constants, which specify the service codes
   *    shown in the table below.
   * @param totalAmount Specify in hundreds of yen (the upper and lower two digits are ignored),
   *    i.e., ¥10,000 is 100.
   * @param sequence Specify the number assigned to the request (0 - 9999).
   * @throws Epos2Exception 
   */
  public void authorizeCompletion(int service, int totalAmount, int sequence)
    throws Epos2Exception {
    outputLogCallFunction("authorizeCompletion");

    try {
      checkHandle();

      // Same as authorizeSales. The result is reported through onCatAuthorizeCompletion.
      int errStatus = nativeEpos2AuthorizeCompletion(mCatHandle,
                                                 service,
                                                 totalAmount,
                                                 sequence,
                                                 mTimeout,
                                                 mTrainingMode);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("authorizeCompletion", e);
      outputLogReturnFunction("authorizeCompletion", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("authorizeCompletion", NO_EXCEPTION);
  }

  /**
   * Gets daily logs.
   * 
   * @param service Pass one of the following constants, which specify the service codes
   *    shown in the table below.
   * @param sequence Specify the number assigned to the request (0 - 9999).
   * @throws Epos2Exception 
   */
  public void accessDailyLog(int service, int sequence)
    throws Epos2Exception {
    outputLogCallFunction("accessDailyLog");
    try {
      checkHandle();

      // There is no amount argument here, but the stored timeout and training mode are still
      // passed. Results arrive through onCatAccessDailyLog.
      int errStatus = nativeEpos2AccessDailyLog(mCatHandle,
                                            service,
                                            sequence,
                                            mTimeout,
                                            mTrainingMode);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("accessDailyLog", e);
      outputLogReturnFunction("accessDailyLog", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("accessDailyLog", NO_EXCEPTION);
  }

  /**
   * To send a direct command (commands for performing a test etc., for example)
   * to the payment terminal when making a payment by using this application.
   * 
   * @param command Command to be sent
   * @param data Numeric data to be sent to the command data stream
   * @param string String to send
   * @param service Pass one of the following constants, which specify the service codes shown in the table below.
   * @throws Epos2Exception
   */
  public void sendDirectIOCommand(int command, int data, String string, int service)
    throws Epos2Exception {
    // The string argument is written to the log verbatim on both call and return.
    outputLogCallFunction("sendDirectIOCommand", command, data, string, service);

    try {
      checkHandle();

      // This call takes the training mode but not the stored timeout. command, data and service
      // are widened to long, and string is passed as given, including null.
      int errStatus = nativeEpos2SendDirectIOCommand(mCatHandle,
                                                 command, 
                                                 data,
                                                 string,
                                                 service,
                                                 mTrainingMode);
      if(NO_EXCEPTION != errStatus) {
        throw new Epos2Exception(errStatus);
      }
    } catch(Epos2Exception e) {
      outputException("sendDirectIOCommand", e);
      outputLogReturnFunction("sendDirectIOCommand", e.getErrorStatus(), command, data, string, service);
      throw e;
    }
    outputLogReturnFunction("sendDirectIOCommand", NO_EXCEPTION, command, data, string, service);
  }

  /**
   * To set the communication timeout period in the range between 0 and 999000.<br/>
   * 
   * @param timeout milisecond
   * @throws Epos2Exception 
   */
  public void setTimeout(int timeout)
    throws Epos2Exception {
    outputLogCallFunction("setTimeout");
    
    try {
      // The handle is checked before the range. Without a handle, an out-of-range value still
      // reports 255 rather than 1.
      checkHandle();

      // The accepted range is 0 to 999000 ms inclusive, so the ceiling is 999 s. For example,
      // 999000 is accepted and 999001 is rejected with status 1. A rejected value leaves the
      // previous timeout unchanged.
      if((timeout < 0) || (timeout > 999000)) {
        throw new Epos2Exception(Epos2Exception.ERR_PARAM);
      }

      // Stored only in Java. It takes effect on the next authorize or daily-log call, not on a
      // request already in progress.
      mTimeout = timeout;
    } catch(Epos2Exception e) {
      outputException("setTimeout", e);
      outputLogReturnFunction("setTimeout", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("setTimeout", NO_EXCEPTION);
  }

  /**
   * To get the communication timeout period.<br/>
   * 
   * @return Timeout time (ms) (return value).
   * @see #setTimeout(int)
   */
  public int getTimeout() { return mTimeout; }

  /**
   * To set the training mode (TRUE or FALSE).<br/>
   * 
   * @param mode 
   * @throws Epos2Exception 
   */
  public void setTrainingMode(int mode)
    throws Epos2Exception {
    outputLogCallFunction("setTrainingMode");
    
    try {
      // As in setTimeout(), a missing handle reports 255 before the mode is validated.
      checkHandle();
      
      // Only TRUE (1) and FALSE (0) are accepted. Any other value, including PARAM_DEFAULT (-2),
      // throws status 1 and keeps the old mode.
      if((mode != TRUE) && (mode != FALSE)) {
        throw new Epos2Exception(Epos2Exception.ERR_PARAM);
      }
      mTrainingMode = mode;
    } catch(Epos2Exception e) {
      outputException("setTrainingMode", e);
      outputLogReturnFunction("setTrainingMode", e.getErrorStatus());
      throw e;
    }
    outputLogReturnFunction("setTrainingMode", NO_EXCEPTION);
  }

  /**
   * To get the training mode.<br/>
   * 
   * @return the training mode
   * @see #setTrainingMode(int)
   */
  public int getTrainingMode() { return mTrainingMode; }

  /**
   * This method sets the event listener for the authorizeSales() command.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setAuthorizeSalesEventListener(AuthorizeSalesListener listener) {
    outputLogCallFunction("setAuthorizeSalesEventListener", listener);
    
    // With no handle the listener is silently not stored. Any earlier listener stays in place, and
    // the caller gets no error.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      // Passing null clears the listener, after which results for this command are dropped without
      // notice. The same rule holds for every setter below.
      if(null != listener) {
        mAuthorizeSalesListener = listener;
      }
      else {
        mAuthorizeSalesListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for the authorizeVoid() command.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setAuthorizeVoidEventListener(AuthorizeVoidListener listener) {
    outputLogCallFunction("setAuthorizeVoidEventListener", listener);
    
    // Same rule as the sales listener: no handle means the call is ignored.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mAuthorizeVoidListener = listener;
      }
      else {
        mAuthorizeVoidListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for the authorizeRefund() command.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setAuthorizeRefundEventListener(AuthorizeRefundListener listener){
    outputLogCallFunction("setAuthorizeRefundEventListener", listener);
    
    // Same rule as the sales listener: no handle means the call is ignored.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mAuthorizeRefundListener = listener;
      }
      else {
        mAuthorizeRefundListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for the authorizeCompletion() command.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setAuthorizeCompletionEventListener(AuthorizeCompletionListener listener) {
    outputLogCallFunction("setAuthorizeCompletionEventListener", listener);
    
    // Same rule as the sales listener: no handle means the call is ignored.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mAuthorizeCompletionListener = listener;
      }
      else {
        mAuthorizeCompletionListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for the accessDailyLog() command.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setAccessDailyLogEventListener(AccessDailyLogListener listener) {
    outputLogCallFunction("setAccessDailyLogEventListener", listener);
    
    // Same rule as the sales listener: no handle means the call is ignored.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mAccessDailyLogListener = listener;
      }
      else {
        mAccessDailyLogListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for the sendDirectIOCommand() command.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setDirectIOCommandReplyEventListener(DirectIOCommandReplyListener listener) {
    outputLogCallFunction("setDirectIOCommandReplyEventListener", listener);
    
    // Same rule as the sales listener: no handle means the call is ignored.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mDirectIOCommandReplyListener = listener;
      }
      else {
        mDirectIOCommandReplyListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for status update events.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setStatusUpdateEventListener(StatusUpdateListener listener) {
    outputLogCallFunction("setStatusUpdateEventListener", listener);
    
    // Same rule as the sales listener: no handle means the call is ignored.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mStatusUpdateListener = listener;
      }
      else {
        mStatusUpdateListener = null;
      }
    }
  }

  /**
   * This method sets the event listener for connection events.<br/>
   * 
   * @param listener Listener which is implemented by the caller.
   */
  public void setConnectionEventListener(ConnectionListener listener) {
    outputLogCallFunction("setConnectionEventListener", listener);
    
    // Same rule as the sales listener. Connection events go only to the listener stored here.
    if(0 == mCatHandle) {
      return;
    }

    if(0 != mCatHandle) {
      if(null != listener) {
        mConnectionListener = listener;
      }
      else {
        mConnectionListener = null;
      }
    }
  }

  ////////////////////////////////////////////////////////////////
  // Callback //
  ////////////////////////////////////////////////////////////////
  // Here, call the event method that has been set by the caller.

  private void onCatAuthorizeSales(final int Code, final int Sequence,
                                   final int Service, final AuthorizeResult result) {
    // Nothing in this class calls this private method. Its name and parameter list are what the
    // callback is bound to, so they cannot be renamed or reordered independently.
    outputLogCallFunction("onCatAuthorizeSales", Code, Sequence, Service, result, this);
    // Any exception thrown by the caller's listener or by logging is swallowed here. The return
    // log entry is then skipped, and the native caller never sees the failure.
    try {
      if(null != mAuthorizeSalesListener) {
        // The listener receives this Cat, so one listener can serve several instances and still
        // tell them apart.
        mAuthorizeSalesListener.onCatAuthorizeSales(this, Code, Sequence, Service, result);
        // The event is logged only after the listener returns normally, and only when a listener
        // is set.
        outputLogEvent("onCatAuthorizeSales", "code->", Code, "sequence->", Sequence, "service->", Service, "result->", result, this);
      }
      outputLogReturnFunction("onCatAuthorizeSales", NO_EXCEPTION, Code, Sequence, Service, result, this);
    } catch(Exception e) {
      return;
    }
    return;
  }

  private void onCatAuthorizeVoid(final int Code, final int Sequence,
                                  final int Service, final AuthorizeResult result) {
    // Same contract as onCatAuthorizeSales: listener exceptions are swallowed and the return log
    // is skipped.
    outputLogCallFunction("onCatAuthorizeVoid", Code, Sequence, Service, result, this);
    try {
      if(null != mAuthorizeVoidListener) {
        mAuthorizeVoidListener.onCatAuthorizeVoid(this, Code, Sequence, Service, result);
        outputLogEvent("onCatAuthorizeVoid", "code->", Code, "sequence->", Sequence, "service->", Service, "result->", result, this);
      }
      outputLogReturnFunction("onCatAuthorizeVoid", NO_EXCEPTION, Code, Sequence, Service, this);
    } catch(Exception e) {
      return;
    }
    return;
  }

  private void onCatAuthorizeRefund(final int Code, final int Sequence,
                                    final int Service, final AuthorizeResult result) {
    // Same contract as onCatAuthorizeSales: listener exceptions are swallowed and the return log
    // is skipped.
    outputLogCallFunction("onCatAuthorizeRefund", Code, Sequence, Service, result, this);
    try {
      if(null != mAuthorizeRefundListener) {
        mAuthorizeRefundListener.onCatAuthorizeRefund(this, Code, Sequence, Service, result);
        outputLogEvent("onCatAuthorizeRefund", "code->", Code, "sequence->", Sequence, "service->", Service, "result->", result, this);
      }
      outputLogReturnFunction("onCatAuthorizeRefund", NO_EXCEPTION, Code, Sequence, Service, result, this);
    } catch(Exception e) {
      return;
    }
    return;
  }

  private void onCatAuthorizeCompletion(final int Code, final int Sequence,
                                        final int Service, final AuthorizeResult result) {
    // Same contract as onCatAuthorizeSales: listener exceptions are swallowed and the return log
    // is skipped.
    outputLogCallFunction("onCatAuthorizeCompletion", Code, Sequence, Service, result, this);
    try {
      if(null != mAuthorizeCompletionListener) {
        mAuthorizeCompletionListener.onCatAuthorizeCompletion(this, Code, Sequence, Service, result);
        outputLogEvent("onCatAuthorizeCompletion", "code->", Code, "sequence->", Sequence, "service->", Service, "result->", result, this);
      }
      outputLogReturnFunction("onCatAuthorizeCompletion", NO_EXCEPTION, Code, Sequence, Service, result, this);
    } catch(Exception e) {
      return;
    }
    return;
  }

  private void onCatAccessDailyLog(final int Code, final int Sequence, final int Service, final DailyLog[] result, final int resultCount) {
    outputLogCallFunction("onCatAccessDailyLog", Code, Sequence, Service, result, resultCount, this);
    
    try {
      // resultCount sets the capacity and the number of entries copied. A negative count makes the
      // ArrayList constructor throw. A count larger than result.length throws during the copy.
      // Either exception is caught below, so the listener is not called at all.
      ArrayList<DailyLog> dailyLogArrayList = new ArrayList<DailyLog>(resultCount);
      
      // Only the first resultCount entries are copied, so a longer result array is truncated. For
      // example, with resultCount 2 and five entries, the listener sees two.
      for (int i = 0; i < resultCount; i++) {
        dailyLogArrayList.add(result[i]);
      }
      
      // The list is built even when no listener is set. A fresh list is handed over on each call,
      // so the listener may keep or change it.
      if (null != mAccessDailyLogListener) {
        mAccessDailyLogListener.onCatAccessDailyLog(this, Code, Sequence, Service, dailyLogArrayList);
        outputLogEvent("onCatAccessDailyLog", "code->", Code, "sequence->", Sequence, "service->", Service, "dailyLogArrayList->", dailyLogArrayList, this);
      }
      outputLogReturnFunction("onCatAccessDailyLog", NO_EXCEPTION, Code, Sequence, Service, result, resultCount,this);
    } catch(Exception e) {
      return;
    }
    return;
  }

  private void onCatDirectIOCommandReply(final int Code, final int Command,
                                         final int Data, final String String,
                                         final int Sequence, final int Service,
                                         final DirectIOResult Result) {
    // The reply string is logged verbatim, including when it is null.
    outputLogCallFunction("onCatDirectIOCommandReply", Code, Command, Data, String, Sequence, Service, Result, this);

    // Unlike the authorize callbacks, this one has no try/catch. An exception from the listener
    // propagates back to whatever invoked the callback, and the return log entry is skipped.
    if(null != mDirectIOCommandReplyListener) {
      mDirectIOCommandReplyListener.onCatDirectIOCommandReply(this, Code, Command, Data,
                                                              String, Sequence, Service,
                                                              Result);
      outputLogEvent("onCatDirectIOCommandReply", "code->", Code, "command->", Command, "data->", Data, "string->", String, "sequence->", Sequence, "service->", Service, "result->", Result, this);
    }
    outputLogReturnFunction("onCatDirectIOCommandReply", NO_EXCEPTION, Code, Command, Data, String, Sequence, Service, Result, this);
    return;
  }

  private void onCatStatusUpdate(final int status) {
    outputLogCallFunction("onCatStatusUpdate", status, this);
    // This has no try/catch either, so listener exceptions propagate. The status value is passed
    // on uninterpreted.
    if(null != mStatusUpdateListener) {
      mStatusUpdateListener.onCatStatusUpdate(this, status);
      outputLogEvent("onCatStatusUpdate", "status->", status, this);
    }
    outputLogReturnFunction("onCatStatusUpdate", NO_EXCEPTION, status, this);
    return;
  }

  private void onConnection(final int eventType) {
    outputLogCallFunction("onConnection", eventType, this);
    // This has no try/catch. eventType is forwarded as received. EVENT_RECONNECTING,
    // EVENT_RECONNECT and EVENT_DISCONNECT are the values declared for it in this class.
    if(null != mConnectionListener) {
      mConnectionListener.onConnection(this, eventType);
      outputLogEvent("onConnection", "eventType->", eventType);
    }
    outputLogReturnFunction("onConnection", NO_EXCEPTION, eventType, this);
    return;
  }

  /**
   * To some payment terminal model you may not be able to,<br/>
   *      Get the "maintenance person ID" and "store ID" of a payment device from SDK.<br/>
   *
   * "Administrator ID" is <br/>
   *      payment Terminal <br/>
   *          You can confirm it in the printed receipt.<br/>
   *
   * "store ID" is <br/>
   *      payment Terminal <br/>
   *          You can confirm it in the printed receipt.<br/>
   *          You can also confirm it on the display or screen.<br/>
   *
   * To get these IDs in a specific format,<br/>
   *      Please use the receipt print function.<br/>
   *
   * Returns "" if the handle is not initialized.
   * @return admin id
   * @see #getLocation()
   */
  public String getAdmin() {
    // The getter has three outcomes: "" when there is no handle, the native string when one is
    // returned, or null when the native call returns none. Callers must handle both empty and
    // null.
    String admin = null;
    outputLogCallFunction("getAdmin");
    
    // RETURN_NULL_CHARACTER (256) is only a log code marking the empty or null result. It is never
    // thrown.
    if (mCatHandle == 0) {
      outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
      return "";
    }
    
    // The admin ID string is written to the log verbatim on success.
    admin = nativeEpos2GetAdmin(mCatHandle);
    
    // A null result is logged as RETURN_NULL_CHARACTER but still returned as null, not replaced by
    // "".
    if (admin != null) {
      outputLogReturnFunction("getAdmin", NO_EXCEPTION, admin);
    } else {
      outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
    }
    
    return admin;
  }

  
  /**
   * To some payment terminal model you may not be able to,<br/>
   *     Get the "maintenance person ID" and "store ID" of a payment device from SDK.<br/>
   *
   * "Administrator ID" is <br/>
   *      payment Terminal <br/>
   *          You can confirm it in the printed receipt.<br/>
   *
   * "store ID" is <br/>
   *      payment Terminal <br/>
   *          You can confirm it in the printed receipt.<br/>
   *          You can also confirm it on the display or screen.<br/>
   *
   * To get these IDs in a specific format,<br/>
   *      Please use the receipt print function.<br/>
   *
   * Returns "" if the handle is not initialized.
   * @return location id
   * @see #getAdmin()
   */
  public String getLocation() {
    String location = null;
    outputLogCallFunction("getLocation");

    // Same three outcomes as getAdmin(): "" without a handle, otherwise the native string or null.
    if (mCatHandle == 0) {
      outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
      return "";
    }

    // The location ID string is written to the log verbatim on success.
    location = nativeEpos2GetLocation(mCatHandle);

    if (location != null) {
      outputLogReturnFunction("getLocation", NO_EXCEPTION, location);
    } else {
      outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
    }

    return location;
  }

  /* native function */
  private native int nativeEpos2CreateHandle(long[] cat_handle);
  
  /**
   * After this call the handle value must not be passed to any native method again. finalize()
   * resets mCatHandle to 0 for that reason.
   */
  private native int nativeEpos2DestroyHandle(long cat_handle);
  
  /**
   * timeout is declared long here, and connect() widens its int argument to fit.
   */
  private native int nativeEpos2Connect(long cat_handle, String target, long timeout, Object context);
  
  private native int nativeEpos2Disconnect(long cat_handle);
  
  /**
   * This may return null. getStauts() passes that null straight to its caller.
   */
  protected native CatStatusInfo nativeEpos2GetStatus(long cat_handle);
  
  protected native int nativeEpos2GetOposErrorCode(long cat_handle);
  
  /**
   * The amount and sequence are long on the native side. The Java methods accept int and widen
   * them, so values above Integer.MAX_VALUE cannot be passed.
   */
  protected native int nativeEpos2AuthorizeSale(long cat_handle,
                                                int service, long totalAmount, long sequence,
                                                long timeout, int mode);

  protected native int nativeEpos2AuthorizeVoid(long cat_handle,
                                                int service, long totalAmount, long sequence,
                                                long timeout, int mode);
  
  protected native int nativeEpos2AuthorizeRefund(long cat_handle,
      int service, long totalAmount, long sequence,
      long timeout, int mode);

  protected native int nativeEpos2AuthorizeCompletion(long cat_handle,
      int service, long totalAmount, long sequence,
      long timeout, int mode);

  protected native int nativeEpos2AccessDailyLog(long cat_handle,
      int service, long sequence, long timeout, int mode);

  /**
   * command, data and service are widened from int. The string is passed as given.
   */
  protected native int nativeEpos2SendDirectIOCommand(long cat_handle,
      long command, long data, String string,
      long service, int mode);

  protected native String nativeEpos2GetAdmin(long cat_handle);

  protected native String nativeEpos2GetLocation(long cat_handle);

  /**
   * To verify if the SDK's handle for the instance is normal when issuing commands SDK.<br/>
   *
   * @throws Epos2Exception Refer to the return values (error codes).
   */
  protected void checkHandle()
    throws Epos2Exception {
    // Handle 0 is the single "not created or already destroyed" state. It is reported as status
    // 255 here, while bad arguments elsewhere use status 1.
    if(0 == mCatHandle) {
      throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
    }
  }

  // Declare the constants of the exception definition.
  private static final int NO_EXCEPTION             = 0;
  /**
   * 256 and 257 are used only as log result codes, outside the range of statuses thrown in this
   * class.
   */
  private static final int RETURN_NULL_CHARACTER    = 256;
  private static final int RETURN_NULL              = 257;

  /**
   * 0 means no native handle. It is set once by initializeCatInstance() and cleared by finalize().
   */
  private long mCatHandle = 0L;
  private AuthorizeSalesListener      mAuthorizeSalesListener      = null;
  private AuthorizeVoidListener       mAuthorizeVoidListener       = null;
  private AuthorizeRefundListener     mAuthorizeRefundListener     = null;
  private AuthorizeCompletionListener mAuthorizeCompletionListener = null;
  private AccessDailyLogListener      mAccessDailyLogListener      = null;
  private DirectIOCommandReplyListener mDirectIOCommandReplyListener = null;
  private StatusUpdateListener        mStatusUpdateListener        = null;
  private ConnectionListener          mConnectionListener          = null;
  /**
   * This field is static and shared by every instance. It holds the connection value from the last
   * non-null status of any instance.
   */
  private static int connection = 0;
  /**
   * The default timeout is 0 ms, the lower end of the range setTimeout() accepts.
   */
  private static final int TIMEOUT_DEFAULT        = 0;

  private int mTimeout = TIMEOUT_DEFAULT;
  /**
   * 0 equals FALSE, so training mode is off until set.
   */
  private int mTrainingMode = FALSE;
  private Context mContext = null;

  // [Log Function START]
  private Class<?> mClassOutputLog = null;
  private Method mOutputLogCallFunctionMethod = null;
  private Method mOutputLogReturnFunctionMethod = null;
  private Method mOutputExceptionMethod = null;
  private Method mOutputLogEventMethod = null;
  private Method mReadLogSettingsMethod = null;

  /**
   * Initialize functions of OutputLog class.
   */
  private void initializeOutputLogFunctions(Context context) throws Epos2Exception {
    // Any lookup or invoke failure is only printed. The Method fields after the failing one stay
    // null, so every later log call throws inside its helper and is silently skipped.
    try {
      // get OutputLog class
      mClassOutputLog                 = Class.forName("com.epson.epos2.OutputLog");
      
      // get methods of OutputLog class
      mOutputLogCallFunctionMethod    = mClassOutputLog.getDeclaredMethod("outputLogCallFunction", String.class, long.class, Object[].class);
      // setAccessible is needed because the OutputLog methods may not be public. The same applies
      // to each method below.
      mOutputLogCallFunctionMethod.setAccessible(true);
      
      // The Class arguments must match OutputLog's declared signatures exactly, or
      // getDeclaredMethod throws and logging is disabled from this point on.
      mOutputLogReturnFunctionMethod  = mClassOutputLog.getDeclaredMethod("outputLogReturnFunction", String.class, long.class, int.class, Object[].class);
      mOutputLogReturnFunctionMethod.setAccessible(true);
      
      mOutputExceptionMethod          = mClassOutputLog.getDeclaredMethod("outputException", String.class, long.class, Exception.class);
      mOutputExceptionMethod.setAccessible(true);
      
      mOutputLogEventMethod           = mClassOutputLog.getDeclaredMethod("outputLogEvent", String.class, long.class, Object[].class);
      mOutputLogEventMethod.setAccessible(true);
      
      // readLogSettings takes the Context, and the constructor passes its context here before
      // anything else uses it.
      mReadLogSettingsMethod          = mClassOutputLog.getDeclaredMethod("readLogSettings", Context.class);
      mReadLogSettingsMethod.setAccessible(true);

      // init
      mReadLogSettingsMethod.invoke(mClassOutputLog, context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The current mCatHandle is sent with every entry. Calls made before the handle exists, or after
   * finalize(), are logged with handle 0.
   */
  private void outputLogCallFunction(String func, Object... param) {
    try {
      // The varargs array is passed as one Object[] argument, matching the Object[] parameter
      // looked up above.
      mOutputLogCallFunctionMethod.invoke(mClassOutputLog, func, mCatHandle, param);
    } catch (Exception e) {
    }
  }

  /**
   * result is the status code logged for the call: NO_EXCEPTION, an Epos2Exception status, or a
   * RETURN_* code.
   */
  private void outputLogReturnFunction(String func, int result, Object... param) {
    try {
      // All exceptions are swallowed, so a logging failure never changes a command's outcome or
      // its thrown status.
      mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, func, mCatHandle, result, param);
    } catch (Exception e) {
    }
  }

  private void outputException(String func, Exception e) {
    try {
      // The exception object is only logged here. The caller rethrows it after this returns.
      mOutputExceptionMethod.invoke(mClassOutputLog, func, mCatHandle, e);
    } catch (Exception e2) {
    }
  }

  private void outputLogEvent(String func, Object... param) {
    try {
      // Event entries record what was delivered to a listener. They are written only after a
      // listener returns normally.
      mOutputLogEventMethod.invoke(mClassOutputLog, func, mCatHandle, param);
    } catch (Exception e2) {
    }
  }
  
  // [Log Function END]

}
