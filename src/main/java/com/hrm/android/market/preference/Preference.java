/*
 * Holds a single HTML string from the server, read through its getter.
 */
package com.hrm.android.market.preference;

/**
 * A page of text the server keeps (about us, the competition); the value is HTML.
 */
public class Preference {

    private String value;

    public String getValue() {
        return value;
    }
}
