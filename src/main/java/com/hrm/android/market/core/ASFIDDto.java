/*
 * Carries one ASFID string, read through getASFID and never set here.
 */
package com.hrm.android.market.core;

/**
 * The device id the server gives for the device's build properties.
 */
public class ASFIDDto {

    private String ASFID;

    public String getASFID() {
        return ASFID;
    }
}
