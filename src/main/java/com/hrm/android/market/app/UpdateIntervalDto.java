/*
 * A single count of hours, which is 0 when the value is missing.
 */
package com.hrm.android.market.app;

/**
 * How often to look for app updates, in hours.
 */
public class UpdateIntervalDto {

    private int delay;

    public int getDelay() {
        return delay;
    }
}
