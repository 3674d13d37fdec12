/*
 * Only mobile comes from the JSON. The two public fields stay 0 and null until the screen assigns
 * them.
 */
package com.hrm.android.market.app;

/**
 * How many screenshots an app has, read from its screenshot JSON; current and currentType are set
 * by the screen to the count and kind it shows.
 */
public class Screenshots {

    private int mobile;
    public int current;
    public String currentType;

    public int getMobile() {
        return mobile;
    }
}
