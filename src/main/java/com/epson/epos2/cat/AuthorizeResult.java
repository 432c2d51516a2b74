package com.epson.epos2.cat;

/**
 * Result of an authorize request. The native side makes it.
 */
public class AuthorizeResult {
}
