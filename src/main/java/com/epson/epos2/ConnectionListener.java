package com.epson.epos2;

/**
 * Listener of connection events of a device object.
 */
public interface ConnectionListener {
    /**
     * Called when the connection state of a device changes.
     * @param deviceObj The device object whose connection changed.
     * @param eventType The event: EVENT_RECONNECTING, EVENT_RECONNECT or EVENT_DISCONNECT.
     */
    void onConnection(Object deviceObj, int eventType);
}
