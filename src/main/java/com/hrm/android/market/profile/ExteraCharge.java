/*
 * Holds one SmsCharging value, named user, behind a getter and setter.
 */
package com.hrm.android.market.profile;

public class ExteraCharge {

    private SmsCharging user;

    public SmsCharging getUser() {
        return user;
    }

    public void setUser(SmsCharging user) {
        this.user = user;
    }
}
