/*
 * Holds one version code, read through getVersionCode, with no setter.
 */
package com.hrm.android.market.core;

/**
 * The latest market build the server offers.
 */
public class SimpleApp {

    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
