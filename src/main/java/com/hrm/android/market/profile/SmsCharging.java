/*
 * Holds one expiring SMS credit. expiryCharge is a boxed Long, so unlike a primitive it can be
 * null.
 */
package com.hrm.android.market.profile;

/**
 * Credit given through SMS charging that expires: the amount and the date it was given.
 */
public class SmsCharging {

    private Long expiryCharge;
    private String expiryChargeCreateDate;

    public Long getExpiryCharge() {
        return expiryCharge;
    }

    public String getExpiryChargeCreateDate() {
        return expiryChargeCreateDate;
    }
}
