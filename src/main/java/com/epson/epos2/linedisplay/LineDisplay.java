/*
 * Wraps a native line-display driver from the epos2 library behind one handle per object. The
 * constructor resolves logging hooks by reflection, hands the context to storage and native setup,
 * then creates the native handle that every later call passes on. Callers queue display commands
 * with the add methods, push the queue with sendData and can drop it with clearCommandBuffer,
 * after a successful connect; almost every handle-using method calls checkHandle first, so a zero
 * handle fails before reaching native code. The private onDispReceive and onConnection methods
 * forward events to listeners held here. Every public call is bracketed by reflective log calls
 * that record the method name, handle, arguments and result status.
 */
package com.epson.epos2.linedisplay;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.storage.ConnectionInfo;

import java.lang.reflect.Method;

/**
 * Each instance owns one native display handle. It is zero until initializeDisplayInstance stores
 * it and again after finalize releases it, and every native method receives it as its first
 * argument.
 */
public class LineDisplay {
    /**
     * Zero means no native handle. Every log helper also sends this value, so entries logged
     * before the handle exists, or after finalize clears it, carry 0.
     */
    private long    	mDisplayHandle  = 0;
    /**
     * Set only in the constructor, after native setup, and passed as the last argument of
     * nativeEpos2Connect on every connect.
     */
    private Context 			mContext 				= null;
    /**
     * Changed only through setReceiveEventListener while a handle exists. When null, onDispReceive
     * drops the event.
     */
    private ReceiveListener 	mReceiveListener;
    /**
     * Changed only through setConnectionEventListener while a handle exists. When null,
     * onConnection drops the event.
     */
    private ConnectionListener 	mConnectionListener;
    /**
     * The reflected logging class. It stays null if Class.forName fails, and then every log helper
     * throws inside its own try and does nothing.
     */
    private Class<?> 			mClassOutputLog 		= null;
    /**
     * The five Method fields are filled in declaration order by initializeOutputLogFunctions. A
     * lookup that fails leaves it and every later field null, while hooks found earlier keep
     * working.
     */
    private Method 				mOutputLogCallFunctionMethod 	= null;
    private Method 				mOutputLogReturnFunctionMethod 	= null;
    private Method 				mOutputExceptionMethod 			= null;
    private Method 				mOutputLogEventMethod 			= null;
    private Method 				mReadLogSettingsMethod			= null;

    /**
     * Status that every native call here returns on success. It is also the result logged on every
     * successful path.
     */
    private static final int     	NO_EXCEPTION			= 0x00;
    /**
     * Result logged by getAdmin and getLocation when there is no handle or the native string is
     * null.
     */
    private static final int     	RETURN_NULL_CHARACTER	= 0x0100;
    /**
     * Result logged by getStatus when the native status object is null.
     */
    private static final int     	RETURN_NULL				= 0x0101;
    
    static {
    	// Runs once when the class is initialized. Only NoClassDefFoundError is swallowed; any
    	// other error from loading propagates out of class initialization.
    	try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError  e) { }
    }
    
    public static final int TRUE                    = 1;  //!< True
    public static final int FALSE                   = 0;  //!< False
    
    /**
     * onConnection passes its eventType to the listener unchanged, so listeners compare it against
     * these values.
     */
    public static final int EVENT_RECONNECTING      = 0;  //!< Reconnecting.
    public static final int EVENT_RECONNECT         = 1;  //!< Reconnect.
    public static final int EVENT_DISCONNECT        = 2;  //!< Disconnect the connection.
    
    /**
     * Default parameter
     */
    public static final int PARAM_DEFAULT           = -2; //!< Default parameter
    
    /**
     * Device names (used in [dnName] parameter of the LineDisplay constructor)
     */
    public static final int DM_D110                 = 0;  //!< D110
    /**
     * dnName goes unchanged to nativeEpos2CreateHandle, which decides whether the model is
     * accepted. A non-zero status there surfaces as an Epos2Exception from the constructor.
     */
    public static final int DM_D210                 = 1;  //!< D210
    public static final int DM_D30                  = 2;  //!< D30
    
    /**
     * Scroll Mode in the window created by the method addCreateWindow (used in [scrollMode] parameter)
     */
    public static final int SCROLL_OVERWRITE        = 0;  //!< Single-line scrolling
    /**
     * scrollMode reaches nativeEpos2AddCreateWindow unchanged. No Java-side range check is made,
     * so an out-of-range value is judged only by the native status.
     */
    public static final int SCROLL_VERTICAL         = 1;  //!< Vertical scrolling
    public static final int SCROLL_HORIZONTAL       = 2;  //!< Horizontal scrolling
    
    /**
     * Position to move the cursor to in the method addMoveCursorPosition (used in [moveDirection] parameter)
     */
    public static final int MOVE_TOP_LEFT           = 0;  //!< Top-left corner
    /**
     * moveDirection is forwarded unchanged to nativeEpos2AddMoveCursorPosition. Any rejection
     * arrives as a non-zero status that addMoveCursorPosition turns into an exception.
     */
    public static final int MOVE_TOP_RIGHT          = 1;  //!< Top-right corner
    public static final int MOVE_BOTTOM_LEFT        = 2;  //!< Bottom-left corner
    public static final int MOVE_BOTTOM_RIGHT       = 3;  //!< Bottom-right corner
    
    /**
     * Cursor Type to set in the method addSetCursorType (used in [cursorType] parameter)
     */
    public static final int CURSOR_NONE             = 0;  //!< Not visible
    /**
     * cursorType is forwarded unchanged to nativeEpos2AddSetCursorType, with no Java-side
     * validation.
     */
    public static final int CURSOR_UNDERLINE        = 1;  //!< Underline cursor
    
    /**
     * Language Code used in the [lang] parameter of the methods addText, addReverseText and addMarqueeText
     */
    public static final int LANG_EN                 = 0;  //!< English character set
    /**
     * The add methods without a lang argument call separate native entry points rather than
     * substituting one of these values.
     */
    public static final int LANG_JA                 = 1;  //!< Japanese character set
    
    /**
     * Marquee Format to set in the method addMarqueeText (used in [format] parameter)
     */
    public static final int MARQUEE_WALK            = 0;  //!< Slides a line in horizontally
    /**
     * format is forwarded unchanged, together with the wait and repeat values, to
     * nativeEpos2AddMarqueeText.
     */
    public static final int MARQUEE_PLACE           = 1;  //!< Simply scrolls a line in horizontally
    
    /**
     * Brightness level to set in method addSetBrightness (used in [brightness] parameter)
     */
    public static final int BRIGHTNESS_20           = 0;  //!< Set brightness at 20%
    /**
     * These are level indices 0 to 3 that addSetBrightness forwards, not the percentages
     * themselves.
     */
    public static final int BRIGHTNESS_40           = 1;  //!< Set brightness at 40%
    public static final int BRIGHTNESS_60           = 2;  //!< Set brightness at 60%
    public static final int BRIGHTNESS_100          = 3;  //!< Set brightness at 100%
    
    
    /**
     * Static, so one value is shared by every instance. Each getStatus call that gets a non-null
     * result overwrites it with that result's connection value, so the last caller wins.
     */
    private static int connection 			= 0;
    
    /**
     * Writes the new handle into dispHandle[0] and returns a status, where zero means success.
     */
    private native int                  nativeEpos2CreateHandle(int dnName, long[] dispHandle);
    /**
     * Releases the native handle. finalize ignores the returned status.
     */
    private native int                  nativeEpos2DestroyHandle(long dispHandle);
    /**
     * The timeout arrives widened from int to long. The context is the one stored by the
     * constructor.
     */
    private native int                  nativeEpos2Connect(long dispHandle , String target, long timeout, Object context);
    private native int                  nativeEpos2Disconnect(long dispHandle);
    /**
     * May return null, and getStatus passes that null on to its caller.
     */
    protected native DisplayStatusInfo  nativeEpos2GetStatus(long dispHandle);
    /**
     * Transmits whatever the add methods have queued under this handle.
     */
    protected native int                nativeEpos2SendData(long dispHandle);
    /**
     * clearCommandBuffer ignores the returned status.
     */
    protected native int                nativeEpos2ClearCommandBuffer(long dispHandle);
    protected native int                nativeEpos2AddInitialize(long dispHandle);
    /**
     * Window number, position and size are declared long. The public wrapper's int arguments widen
     * implicitly, so no value changes on the way.
     */
    protected native int                nativeEpos2AddCreateWindow(long dispHandle,
                                                                   long wndNumber,
                                                                   long x,
                                                                   long y,
                                                                   long columns,
                                                                   long rows,
                                                                   int scrollMode);
    protected native int                nativeEpos2AddDestroyWindow(long dispHandle, long wndNumber);
    protected native int                nativeEpos2AddSetCurrentWindow(long dispHandle, long wndNumber);
    protected native int                nativeEpos2AddClearCurrentWindow(long dispHandle);
    protected native int                nativeEpos2AddSetCursorPosition(long dispHandle, long x, long y);
    protected native int                nativeEpos2AddMoveCursorPosition(long dispHandle, int moveDirection);
    protected native int                nativeEpos2AddSetCursorType(long dispHandle, int cursorType);
    /**
     * The four text variants split on whether a position and a language are given, and each maps
     * to its own native function.
     */
    protected native int                nativeEpos2AddText(long dispHandle, String data);
    protected native int                nativeEpos2AddTextLang(long dispHandle, String data, int lang);
    protected native int                nativeEpos2AddTextPosition(long dispHandle, String data, long x, long y);
    protected native int                nativeEpos2AddTextPositionLang(long dispHandle,
                                                                       String data,
                                                                       long x,
                                                                       long y,
                                                                       int lang);
    /**
     * Reverse-text natives mirror the four plain-text variants one to one.
     */
    protected native int                nativeEpos2AddReverseText(long dispHandle, String data);
    protected native int                nativeEpos2AddReverseTextLang(long dispHandle, String data, int lang);
    protected native int                nativeEpos2AddReverseTextPosition(long dispHandle, String data, long x, long y);
    protected native int                nativeEpos2AddReverseTextPositionLang(long dispHandle,
                                                                              String data,
                                                                              long x,
                                                                              long y,
                                                                              int lang);
    /**
     * The three timing and count values arrive widened from int to long.
     */
    protected native int                nativeEpos2AddMarqueeText(long dispHandle,
                                                                  String data,
                                                                  int format,
                                                                  long unitWait,
                                                                  long repeatWait,
                                                                  long repeatCount,
                                                                  int lang);
    protected native int                nativeEpos2AddSetBlink(long dispHandle, long interval);
    protected native int                nativeEpos2AddSetBrightness(long dispHandle, int brightness);
    protected native int                nativeEpos2AddShowClock(long dispHandle);
    /**
     * Receives the caller's byte array as is. No Java-side length or null check is made.
     */
    protected native int                nativeEpos2AddCommand(long dispHandle, byte[] data);
    /**
     * Both string getters may return null, and the public wrappers return that null unchanged.
     */
    protected native String             nativeEpos2GetAdmin(long dispHandle);
    protected native String             nativeEpos2GetLocation(long dispHandle);
    
    
    
    /*
     **************************************************************************
     ** This constructor function instantiates a LineDisplay object. ***********
     **************************************************************************
     */
    public LineDisplay(int dnName, Context context) throws Epos2Exception {
        // Resolved first so that the log calls below already work. A failure inside is printed and
        // swallowed, so construction continues with logging partly or fully disabled.
        initializeOutputLogFunctions(context);
        
    	// mDisplayHandle is still 0 here, so this entry is recorded against handle 0.
    	outputLogCallFunction("LineDisplay", dnName, context);
    	
    	// Gives ConnectionInfo the context before any native setup or handle creation.
    	ConnectionInfo.setStoragePath(context);

		// Finds and runs the static initializeNativeEnv(Context) by reflection. The class object
		// passed as receiver is ignored for a static method.
		try {
			Class<?> cls = Class.forName("com.epson.epos2.NativeInitializer");
			Method method = cls.getDeclaredMethod("initializeNativeEnv", new Class[] {Context.class});
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			// Setup failures are logged and printed but not rethrown, so handle creation is still
			// attempted afterwards.
			outputException("LineDisplay", e);
			e.printStackTrace();
		}

        // Stored before the handle exists, so connect always has the context once construction has
        // succeeded.
        mContext = context;
        
        // A non-zero native status throws from here. The constructor then writes no return log and
        // no object is produced.
        initializeDisplayInstance(dnName);
        
        // Logged after the handle is assigned, so this entry carries the new handle, unlike the
        // entry logged at the start.
        outputLogReturnFunction("LineDisplay", NO_EXCEPTION, dnName, context);
    }
    
    /**
     * Creates the native handle through a one-element out-parameter array. On a non-zero status it
     * throws before assigning, so mDisplayHandle stays 0; on status 0 the value in bufHandle[0]
     * becomes the handle.
     */
    protected void initializeDisplayInstance(int dnName) throws Epos2Exception {
        long[] bufHandle = new long[1];
        int errStatus = nativeEpos2CreateHandle(dnName, bufHandle);
        
        if (NO_EXCEPTION != errStatus) {
            throw new Epos2Exception(errStatus);
        }
        
        mDisplayHandle = bufHandle[0];
        // After this only mDisplayHandle holds the handle value.
        bufHandle[0] = 0;
    }
    
    /*
     **************************************************************************
     ** This destructor function destroys an instantiated object. **************
     **************************************************************************
     */
    @Override
    protected void finalize() throws Throwable {
        // Logged while the handle is still set, so the entry identifies which display is being
        // released.
        outputLogCallFunction("finalize");
    	
    	// Drops the listener references before the native handle is torn down.
    	mReceiveListener    = null;
        mConnectionListener = null;
        
    
    	try {
            // The zero check lets release run at most once: the handle is zeroed right after
            // destroy, so a later pass skips both native calls. Disconnect comes before destroy,
            // and both statuses are ignored.
            if (mDisplayHandle != 0) {
                nativeEpos2Disconnect(mDisplayHandle);
                nativeEpos2DestroyHandle(mDisplayHandle);
                mDisplayHandle = 0;
            }
        } finally {
            // The finally block runs super.finalize even if a native call throws.
            super.finalize();
        }
        
        // By now mDisplayHandle is 0, so this return entry is logged against handle 0.
        outputLogReturnFunction("finalize", NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function connects to a display device. ****************************
     **************************************************************************
     */
    public void connect(final String target, final int timeout) throws Epos2Exception {
        outputLogCallFunction("connect", target, timeout);
        
        try {
            // A null target is rejected with status 1 before the handle is checked or native code
            // runs.
            if (null == target) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
        
            // A missing handle throws the checkHandle status before any native call is made.
            checkHandle();
            // For example, a native status of 0 passes through to the success log, while any other
            // value, say 7, becomes new Epos2Exception(7) and is rethrown below.
            int errStatus = nativeEpos2Connect(mDisplayHandle, target, timeout, mContext);
        
            if (NO_EXCEPTION != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            // The catch covers both the Java-side checks and native failures. It logs the
            // exception and its status, then rethrows the same object, so the caller sees the
            // original status.
            outputException("connect", ex);
            outputLogReturnFunction("connect", ex.getErrorStatus(), target, timeout);
            throw ex;
        }
        
        outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout);
    }
    
    /*
     **************************************************************************
     ** This function disconnects from a display device. ***********************
     ** It should be used when it is unnecessary to continue communication. ***
     **************************************************************************
     */
    public void disconnect() throws Epos2Exception {
        outputLogCallFunction("disconnect");
        
        try {
            // A disconnect with no handle throws the checkHandle status and never reaches native
            // code.
            checkHandle();
            int errStatus = nativeEpos2Disconnect(mDisplayHandle);
        
            // The native status is the only thing that decides success here. Any non-zero value is
            // wrapped and rethrown through the catch below.
            if (NO_EXCEPTION != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("disconnect", ex);
            outputLogReturnFunction("disconnect", ex.getErrorStatus());
            throw ex;
        }
        
        outputLogReturnFunction("disconnect", NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function checks the handle. ***************************************
     **************************************************************************
     */
    protected void checkHandle() throws Epos2Exception {
        // Guard shared by connect, disconnect, sendData and every add method. A zero handle always
        // produces status 255, whatever operation was requested.
        if (mDisplayHandle == 0) {
            throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
        }
    }
    
    /*
     **************************************************************************
     ** This function sends the data made by adding a command in the command ***
     ** buffer to the display device. ******************************************
     **************************************************************************
     */
    public void sendData()throws Epos2Exception {
        outputLogCallFunction("sendData");
        
        try {
            // Sending with no handle throws before native code runs. Otherwise the native call
            // transmits whatever the add methods have queued.
            checkHandle();
            int errStatus = nativeEpos2SendData(mDisplayHandle);

            // A non-zero native status turns into an exception, which the catch logs with its
            // status before rethrowing.
            if (NO_EXCEPTION != errStatus) {
                throw new Epos2Exception(errStatus);
            }
        } catch (Epos2Exception ex) {
            outputException("sendData", ex);
            outputLogReturnFunction("sendData", ex.getErrorStatus());
            throw ex;
        }
        
        outputLogReturnFunction("sendData", NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function gets display status. *************************************
     **************************************************************************
     */
    public DisplayStatusInfo getStatus() {
        outputLogCallFunction("getStatus");
        
        // No checkHandle here: the native function is called with whatever handle is held, and its
        // null result, if any, is returned as is.
        DisplayStatusInfo status = nativeEpos2GetStatus(mDisplayHandle);
        
        if(status != null){
        	// Writes the shared static field, so another instance's later getStatus replaces this
        	// value.
        	connection = status.getConnection();
        	outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->"+connection);
        }else{
        	// The null case is logged with RETURN_NULL, and the null is still returned to the
        	// caller.
        	outputLogReturnFunction("getStatus", RETURN_NULL);
        }
        return status;
    }
    
    /*
     **************************************************************************
     ** This command clears all commands added in the command buffer. **********
     **************************************************************************
     */
    public void clearCommandBuffer(){
        outputLogCallFunction("clearCommandBuffer");
    
        // With no handle this silently does nothing. With one, the native status is ignored, and
        // both paths log NO_EXCEPTION.
        if(mDisplayHandle != 0){
            nativeEpos2ClearCommandBuffer(mDisplayHandle);
        }
        outputLogReturnFunction("clearCommandBuffer", NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to initialize a display device in the *****
     ** command buffer. ********************************************************
     **************************************************************************
     */
    public void addInitialize() throws Epos2Exception{
        outputLogCallFunction("addInitialize");
        
        try {   
            // Every add method follows this shape: check the handle, call the matching native
            // function, turn a non-zero status into an Epos2Exception, then log and rethrow it in
            // the catch.
            checkHandle();
        
            int errStatus = NO_EXCEPTION;
            // Queues the initialize command. It reaches the device only on the next sendData.
            errStatus = nativeEpos2AddInitialize(mDisplayHandle);
            
            if (NO_EXCEPTION != errStatus) {
                throw new Epos2Exception(errStatus);
            }
         } catch (Epos2Exception ex) {
            outputException("addInitialize", ex);
            outputLogReturnFunction("addInitialize", ex.getErrorStatus());
            throw ex;
        }

        outputLogReturnFunction("addInitialize", NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to create a window in the command buffer. *
     **************************************************************************
     */
    public void addCreateWindow(int number,
                                int x, 
                                int y,
                                int columns,
                                int rows,
                                int scrollMode) throws Epos2Exception{
        outputLogCallFunction("addCreateWindow", number, x, y, columns, rows, scrollMode);
        
        try {   
            // With no handle the status from checkHandle is logged and rethrown, and nothing is
            // queued.
            checkHandle();
            
            // All six values are forwarded without Java-side validation. The ints widen to the
            // native long parameters, and bad values surface only as a non-zero native status.
            int result = nativeEpos2AddCreateWindow(mDisplayHandle, number, x, y, columns, rows, scrollMode);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addCreateWindow", ex);
            // The failure log repeats every argument, so the rejected window settings can be read
            // from the log.
            outputLogReturnFunction("addCreateWindow", ex.getErrorStatus(), number, x, y, columns, rows, scrollMode);
            throw ex;
        }
        
        outputLogReturnFunction("addCreateWindow", NO_EXCEPTION, number, x, y, columns, rows, scrollMode);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to destroy a window in the command buffer.
     **************************************************************************
     */
    public void addDestroyWindow(int number) throws Epos2Exception {
        outputLogCallFunction("addDestroyWindow", number);
        
        try {
            checkHandle();
            
            // The window number is forwarded without a Java-side check. Any rejection comes back
            // as the native status.
            int result = nativeEpos2AddDestroyWindow(mDisplayHandle, number);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addDestroyWindow", ex);
            outputLogReturnFunction("addDestroyWindow", ex.getErrorStatus(), number);
            throw ex;
        }
        
        outputLogReturnFunction("addDestroyWindow",NO_EXCEPTION, number);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to set a window as the current window in the command buffer.
     **************************************************************************
     */
    public void addSetCurrentWindow(int number) throws Epos2Exception {
        outputLogCallFunction("addSetCurrentWindow", number);
        
        try {
            checkHandle();
            
            // Queues the window switch. Later text commands are queued after it in the same
            // buffer.
            int result = nativeEpos2AddSetCurrentWindow(mDisplayHandle, number);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addSetCurrentWindow", ex);
            outputLogReturnFunction("addSetCurrentWindow", ex.getErrorStatus(), number);
            throw ex;
        }
        
        outputLogReturnFunction("addSetCurrentWindow",NO_EXCEPTION, number);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to clear the current window in the command buffer.
     **************************************************************************
     */
    public void addClearCurrentWindow() throws Epos2Exception {
        outputLogCallFunction("addClearCurrentWindow");
        
        try {
            checkHandle();
            
            // Takes no arguments. The native side acts on whichever window it currently treats as
            // current.
            int result = nativeEpos2AddClearCurrentWindow(mDisplayHandle);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addClearCurrentWindow", ex);
            outputLogReturnFunction("addClearCurrentWindow", ex.getErrorStatus());
            throw ex;
        }
        
        outputLogReturnFunction("addClearCurrentWindow",NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to move the cursor to a specified position in the command buffer.
     **************************************************************************
     */
    public void addSetCursorPosition(int x, int y) throws Epos2Exception {
        outputLogCallFunction("addSetCursorPosition", x, y);
        
        try {
            checkHandle();
            
            // The coordinates widen from int to long. No Java-side range check is made.
            int result = nativeEpos2AddSetCursorPosition(mDisplayHandle, x, y);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addSetCursorPosition", ex);
            outputLogReturnFunction("addSetCursorPosition", ex.getErrorStatus(), x, y);
            throw ex;
        }
        
        outputLogReturnFunction("addSetCursorPosition",NO_EXCEPTION, x, y);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to move the cursor to a specified position 
     ** in the command buffer.
     **************************************************************************
     */
    public void addMoveCursorPosition(int moveDirection) throws Epos2Exception {
        outputLogCallFunction("addMoveCursorPosition", moveDirection);
        
        try {
            checkHandle();
            
            // moveDirection is forwarded as given. Any value outside the MOVE constants is judged
            // only by the native status.
            int result = nativeEpos2AddMoveCursorPosition(mDisplayHandle, moveDirection);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addMoveCursorPosition", ex);
            outputLogReturnFunction("addMoveCursorPosition", ex.getErrorStatus(), moveDirection);
            throw ex;
        }
        
        outputLogReturnFunction("addMoveCursorPosition",NO_EXCEPTION, moveDirection);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to set the cursor type in the command buffer.
     **************************************************************************
     */
    public void addSetCursorType(int cursorType) throws Epos2Exception {
        outputLogCallFunction("addSetCursorType", cursorType);
        
        try {
            checkHandle();
            
            // cursorType is forwarded as given. Rejection arrives as a non-zero status and is
            // rethrown as an exception.
            int result = nativeEpos2AddSetCursorType(mDisplayHandle, cursorType);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addSetCursorType", ex);
            outputLogReturnFunction("addSetCursorType", ex.getErrorStatus(), cursorType);
            throw ex;
        }
        
        outputLogReturnFunction("addSetCursorType",NO_EXCEPTION, cursorType);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to display text in the command buffer.
     **************************************************************************
     */
    public void addText(String data) throws Epos2Exception {
        outputLogCallFunction("addText", data);
        
        try {
            checkHandle();
            
            // data is not checked for null here, unlike the target in connect, so the native call
            // decides how null is handled.
            int result = nativeEpos2AddText(mDisplayHandle, data);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addText", ex);
            outputLogReturnFunction("addText", ex.getErrorStatus(), data);
            throw ex;
        }
        
        outputLogReturnFunction("addText",NO_EXCEPTION, data);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to display text in the command buffer.
     **************************************************************************
     */
    public void addText(String data, int lang) throws Epos2Exception {
        outputLogCallFunction("addText", data, lang);
        
        try {
            checkHandle();
            
            // Same as the one-argument form but through the language-aware native entry point,
            // with lang forwarded unchanged.
            int result = nativeEpos2AddTextLang(mDisplayHandle, data, lang);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addText", ex);
            outputLogReturnFunction("addText", ex.getErrorStatus(), data, lang);
            throw ex;
        }
        
        outputLogReturnFunction("addText",NO_EXCEPTION, data, lang);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to move the cursor to a specified position 
     ** and then display text in the command buffer.
     **************************************************************************
     */
    public void addText(String data, int x, int y) throws Epos2Exception{
        outputLogCallFunction("addText", data, x, y);
        
        try {
            checkHandle();
            
            // Position and text go to the native side in one call, which queues both the move and
            // the text.
            int result = nativeEpos2AddTextPosition(mDisplayHandle, data, x, y);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addText", ex);
            outputLogReturnFunction("addText", ex.getErrorStatus(), data, x, y);
            throw ex;
        }
        
        outputLogReturnFunction("addText",NO_EXCEPTION, data, x, y);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to move the cursor to a specified position 
     ** and then display text in the command buffer.
     **************************************************************************
     */
    public void addText(String data, int x, int y, int lang) throws Epos2Exception{
        outputLogCallFunction("addText", data, x, y, lang);
        
        try {
            checkHandle();
            
            // The most specific text variant: position and language are both forwarded, and x and
            // y widen to long.
            int result = nativeEpos2AddTextPositionLang(mDisplayHandle, data, x, y, lang);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addText", ex);
            outputLogReturnFunction("addText", ex.getErrorStatus(), data, x, y, lang);
            throw ex;
        }
        
        outputLogReturnFunction("addText",NO_EXCEPTION, data, x, y, lang);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to reverse text in the command buffer.
     **************************************************************************
     */
    public void addReverseText(String data) throws Epos2Exception {
        outputLogCallFunction("addReverseText", data);
        
        try {
            checkHandle();
            
            // Reverse-text variants follow the plain addText overloads, each calling its own
            // native function.
            int result = nativeEpos2AddReverseText(mDisplayHandle, data);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addReverseText", ex);
            outputLogReturnFunction("addReverseText", ex.getErrorStatus(), data);
            throw ex;
        }
        
        outputLogReturnFunction("addReverseText",NO_EXCEPTION, data);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to reverse text in the command buffer.
     **************************************************************************
     */
    public void addReverseText(String data, int lang) throws Epos2Exception {
        outputLogCallFunction("addReverseText", data, lang);
        
        try {
            checkHandle();
            
            // lang is forwarded unchanged to the language-aware reverse-text native function.
            int result = nativeEpos2AddReverseTextLang(mDisplayHandle, data, lang);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addReverseText", ex);
            outputLogReturnFunction("addReverseText", ex.getErrorStatus(), data, lang);
            throw ex;
        }
        
        outputLogReturnFunction("addReverseText",NO_EXCEPTION, data, lang);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to move the cursor to a specified position 
     ** and then reverse text in the command buffer.
     **************************************************************************
     */
    public void addReverseText(String data, int x, int y) throws Epos2Exception {
        outputLogCallFunction("addReverseText", data, x, y);
        
        try {
            checkHandle();
            
            // Coordinates widen to long. data is passed on without a null check.
            int result = nativeEpos2AddReverseTextPosition(mDisplayHandle, data, x, y);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addReverseText", ex);
            outputLogReturnFunction("addReverseText", ex.getErrorStatus(), data, x, y);
            throw ex;
        }
        
        outputLogReturnFunction("addReverseText",NO_EXCEPTION, data, x, y);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to move the cursor to a specified position 
     ** and then reverse text in the command buffer.
     **************************************************************************
     */
    public void addReverseText(String data, int x, int y, int lang) throws Epos2Exception {
        outputLogCallFunction("addReverseText", data, x, y, lang);
        
        try {
            checkHandle();
            
            // Position and language are forwarded together in one native reverse-text call.
            int result = nativeEpos2AddReverseTextPositionLang(mDisplayHandle, data, x, y, lang);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addReverseText", ex);
            outputLogReturnFunction("addReverseText", ex.getErrorStatus(), data, x, y, lang);
            throw ex;
        }
        
        outputLogReturnFunction("addReverseText",NO_EXCEPTION, data, x, y, lang);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to display the marquee in the command buffer.
     **************************************************************************
     */
    public void addMarqueeText(String data,
                               int format,
                               int unitWait,
                               int repeatWait,
                               int repeatCount,
                               int lang) throws Epos2Exception{
        outputLogCallFunction("addMarqueeText", data, format, unitWait, repeatWait, repeatCount, lang);
        
        try {
            checkHandle();
            
            // Six caller values pass straight through. The three timing and count ints widen to
            // long, and none is range-checked in Java.
            int result = nativeEpos2AddMarqueeText(mDisplayHandle,
                    									data,
                                                        format,
                                                        unitWait,
                                                        repeatWait,
                                                        repeatCount,
                                                        lang);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addMarqueeText", ex);
            // On failure all marquee arguments are logged with the status, matching the entry log.
            outputLogReturnFunction("addMarqueeText", ex.getErrorStatus(), data, format, unitWait, repeatWait, repeatCount, lang);
            throw ex;
        }
        
        outputLogReturnFunction("addMarqueeText",NO_EXCEPTION,
                                        data, format, unitWait,
                                        repeatWait, repeatCount, lang);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to set the blinking interval. *************
     **************************************************************************
     */
    public void addSetBlink(int interval) throws Epos2Exception {
        outputLogCallFunction("addSetBlink", interval);
        
        try {
            checkHandle();
            
            // interval widens to long and goes through unchecked. Its meaning and range are
            // decided natively.
            int result = nativeEpos2AddSetBlink(mDisplayHandle, interval);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addSetBlink", ex);
            outputLogReturnFunction("addSetBlink", ex.getErrorStatus(), interval);
            throw ex;
        }
        
        outputLogReturnFunction("addSetBlink",NO_EXCEPTION, interval);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to set the brightness. ********************
     **************************************************************************
     */
    public void addSetBrightness(int brightness) throws Epos2Exception {
        outputLogCallFunction("addSetBrightness", brightness);
        
        try {
            checkHandle();
            
            // brightness is expected to be one of the BRIGHTNESS level indices, but any int is
            // forwarded.
            int result = nativeEpos2AddSetBrightness(mDisplayHandle, brightness);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addSetBrightness", ex);
            outputLogReturnFunction("addSetBrightness", ex.getErrorStatus(), brightness);
            throw ex;
        }
        
        outputLogReturnFunction("addSetBrightness",NO_EXCEPTION, brightness);
    }
    
    /*
     **************************************************************************
     ** This function adds a command to enter full-screen clock mode in ********
     ** the command buffer. *****************************************************
     **************************************************************************
     */
    public void addShowClock() throws Epos2Exception {
        outputLogCallFunction("addShowClock");
        
        try {
            checkHandle();
            
            // Takes no arguments and queues the clock-mode command for the next sendData.
            int result = nativeEpos2AddShowClock(mDisplayHandle);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addShowClock", ex);
            outputLogReturnFunction("addShowClock", ex.getErrorStatus());
            throw ex;
        }
        
        outputLogReturnFunction("addShowClock",NO_EXCEPTION);
    }
    
    /*
     **************************************************************************
     ** This function adds raw command data in the command buffer. *************
     **************************************************************************
     */
    public void addCommand(byte[] data) throws Epos2Exception {
        // Wrapped explicitly so the log's parameter array holds the byte array as its single
        // element.
        outputLogCallFunction("addCommand", new Object[] {data});
        
        try {
            checkHandle();
            
            // The raw bytes are queued exactly as given, with no Java-side check of their
            // contents.
            int result = nativeEpos2AddCommand(mDisplayHandle, data);
            
            if(result != NO_EXCEPTION){
                throw new Epos2Exception(result);
            }
        } catch(Epos2Exception ex) {
            outputException("addCommand", ex);
            outputLogReturnFunction("addCommand", ex.getErrorStatus(), new Object[] {data});
            throw ex;
        }
        
        outputLogReturnFunction("addCommand",NO_EXCEPTION, new Object[] {data});
    }
    
    /*
     **************************************************************************
     ** This function sets a ReceiveListener. **********************************
     **************************************************************************
     */
    public void setReceiveEventListener(ReceiveListener target) {
        outputLogCallFunction("setReceiveEventListener", target);
        
        // While no handle exists the call is silently ignored and the previous listener stays.
        // Both inner branches store the argument, so passing null clears the listener.
        if (mDisplayHandle != 0) {
            if (target != null) {
                mReceiveListener = target;
            } else {
                mReceiveListener = null;
            }
        }
    }
    
    /*
     **************************************************************************
     ** This function gets admin. **********************************************
     **************************************************************************
     */
    public String getAdmin() {
        String admin = null;
        
        outputLogCallFunction("getAdmin");
        
        // With no handle this returns an empty string. When a handle exists but the native side
        // yields null, the null is returned instead.
        if (mDisplayHandle == 0) {
            outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
            return "";
        }
        
        // The native value is returned as is, whether a string or null.
        admin = nativeEpos2GetAdmin(mDisplayHandle);
        
        if (admin != null) {
            outputLogReturnFunction("getAdmin", NO_EXCEPTION, admin);
        } else {
            outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
        }
        
        return admin;
    }
    
    /*
     **************************************************************************
     ** This function gets location. *******************************************
     **************************************************************************
     */
    public String getLocation() {
        String location = null;
        
        outputLogCallFunction("getLocation");
        
        // Same handling as getAdmin: an empty string without a handle, otherwise the native value,
        // which may be null.
        if (mDisplayHandle == 0) {
            outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
            return "";
        }
        
        // The native location is returned unchanged. Only the log status differs between the null
        // and non-null cases.
        location = nativeEpos2GetLocation(mDisplayHandle);
        
        if (location != null) {
            outputLogReturnFunction("getLocation", NO_EXCEPTION, location);
        } else {
            outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
        }
        
        return location;
    }
    
    /*
     **************************************************************************
     ** This function sets the connection state listener. **********************
     **************************************************************************
     */
    public void setConnectionEventListener(ConnectionListener listener) {
        outputLogCallFunction("setConnectionEventListener", listener);
        
        // Returning early here ignores the listener when no handle exists, exactly as
        // setReceiveEventListener does.
        if (mDisplayHandle == 0) {
            return;
        }
        
        if (listener != null) {
            mConnectionListener = listener;
        } else {
            mConnectionListener = null;
        }
    }
    
    /*
     **************************************************************************
     ** This function is an event listener called when the data return ********
     ** operation of the line display is performed. ****************************
     **************************************************************************
     */
    private void onDispReceive(int code) {
        // No Java code in this class calls this method. It logs the event entry, with this object
        // among the parameters, before any dispatch.
        outputLogCallFunction("onDispReceive", code, this);
        
        if (null != mReceiveListener) {
            mReceiveListener.onDispReceive(this, code);
            // Logged only after the listener returns. If the listener throws, neither this entry
            // nor the return log is written, and the exception propagates.
            outputLogEvent("onDispReceive", "code->", code);
        }
        
        outputLogReturnFunction("onDispReceive", NO_EXCEPTION, code, this);
    }
    
    /*
     **************************************************************************
     ** This function is an event listener called when the connection state ***
     ** is changed. ************************************************************
     **************************************************************************
     */
    private void onConnection(int eventType) {
        outputLogCallFunction("onConnection", eventType, this);
        
        // Without a listener the event is dropped, and only the entry and return logs record it.
        if (null != mConnectionListener) {
            // eventType is forwarded unchanged, for comparison against the EVENT constants.
            mConnectionListener.onConnection(this, eventType);
            outputLogEvent("onConnection", "eventType->", eventType);
        }
        
        outputLogReturnFunction("onConnection", NO_EXCEPTION, eventType, this);
    }
    
    /*
     **************************************************************************
     ** This function looks up the log output methods by reflection and ********
     ** reads the log settings. ************************************************
     **************************************************************************
     */
    private void initializeOutputLogFunctions(Context context) throws Epos2Exception {
    	// Looks up each logging hook by exact name and parameter types. Any failure stops the
    	// sequence at that point, is printed, and leaves the remaining hooks null.
    	try {
    		mClassOutputLog                 	= Class.forName("com.epson.epos2.OutputLog");
    		mOutputLogCallFunctionMethod        = mClassOutputLog.getDeclaredMethod("outputLogCallFunction", new Class[] {String.class, long.class, Object[].class});
    		mOutputLogCallFunctionMethod.setAccessible(true);
    		
    		mOutputLogReturnFunctionMethod      = mClassOutputLog.getDeclaredMethod("outputLogReturnFunction", new Class[] {String.class, long.class, int.class, Object[].class});
    		mOutputLogReturnFunctionMethod.setAccessible(true);

    		mOutputExceptionMethod              = mClassOutputLog.getDeclaredMethod("outputException", new Class[] {String.class, long.class, Exception.class});
    		mOutputExceptionMethod.setAccessible(true);
    		
    		mOutputLogEventMethod               = mClassOutputLog.getDeclaredMethod("outputLogEvent", new Class[] {String.class, long.class, Object[].class});
    		mOutputLogEventMethod.setAccessible(true);
    		
            mReadLogSettingsMethod				= mClassOutputLog.getDeclaredMethod("readLogSettings", new Class[] {Context.class});
            mReadLogSettingsMethod.setAccessible(true);
            // Loads the logging settings once per constructed display, before the constructor's
            // first log call.
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * The handle autoboxes to match the long parameter, and param becomes a single array argument,
     * not spread. Any exception, including a NullPointerException from a missing hook, is
     * swallowed so logging never affects the caller.
     */
    private void outputLogCallFunction(String methodName, Object... param) {
    	try {
    		mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, param);
    	} catch (Exception e)  { }
    }
    
    /**
     * result autoboxes to match the int parameter. Like the other helpers, it records the current
     * handle value, which may be 0.
     */
    private void outputLogReturnFunction(String methodName, int result, Object... param) {
    	try {
    		mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, result, param);
    	} catch (Exception e)  { }
    }
    
    /**
     * Passes the exception object itself to the logging hook. Failures are swallowed like the
     * other helpers.
     */
    private void outputException(String methodName, Exception exception) {
    	try {
    		mOutputExceptionMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, exception);
    	} catch (Exception e)  { }
    }
    
    /**
     * Used only after a listener has been called, to record the event name and its value.
     */
    private void outputLogEvent(String methodName, Object... param) {
    	try {
    		mOutputLogEventMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, param);
    	} catch (Exception e)  { }
    }
}
