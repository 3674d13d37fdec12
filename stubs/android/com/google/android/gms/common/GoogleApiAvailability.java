/*
 * Plain stand-in for com.google.android.gms.common.GoogleApiAvailability
 * (com.google.android.gms:play-services-base), which is not served here. It sends nothing
 * anywhere. It reports the services as available, since the push stand-in (InstanceID) works
 * without them.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static GoogleApiAvailability instance;

    public static synchronized GoogleApiAvailability getInstance() {
        if (instance == null) {
            instance = new GoogleApiAvailability();
        }
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Only SUCCESS is ever reported, so no error is resolvable.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
