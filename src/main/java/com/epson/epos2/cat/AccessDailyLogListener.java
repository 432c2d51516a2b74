package com.epson.epos2.cat;

import java.util.ArrayList;

/**
 * Listener of the result of accessDailyLog.
 */
public interface AccessDailyLogListener {
    /**
     * Called with the daily log.
     * @param catObj The terminal.
     * @param code The result code.
     * @param sequence The sequence number of the request.
     * @param service The service of the request.
     * @param dailyLog The entries.
     */
    void onCatAccessDailyLog(Cat catObj, int code, int sequence, int service, ArrayList<DailyLog> dailyLog);
}
