/*
 * Plain stand-in for com.google.android.gms.common.GoogleApiAvailability
 * (com.google.android.gms:play-services-base). The real class checks the device for Google Play
 * services' signed package, which no Robolectric device has, so this stand-in plays the device's
 * part: it reports the services as available. It sends nothing anywhere. ConnectionResult is the
 * real one, from play-services-basement (firebase-messaging's dependency); play-services-base
 * itself is left out of the build (pom.xml), so this is the only GoogleApiAvailability.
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
        // Always false here; the library returns true for codes such as SERVICE_MISSING or
        // SERVICE_VERSION_UPDATE_REQUIRED.
        return false;
    }
}
