package com.epson.epos2.cat;

/**
 * An entry of the daily log. The native side makes it.
 */
public class DailyLog {
}
