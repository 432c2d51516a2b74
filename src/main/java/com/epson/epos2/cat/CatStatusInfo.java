package com.epson.epos2.cat;

/**
 * Status of a payment terminal. The native side fills the field.
 */
public class CatStatusInfo {
    private int connection;

    /**
     * @return Whether the terminal is connected.
     */
    public int getConnection() {
        return connection;
    }
}
