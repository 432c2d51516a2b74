package com.epson.epos2.cat;

/**
 * Result of a direct I/O command. The native side makes it.
 */
public class DirectIOResult {
}
