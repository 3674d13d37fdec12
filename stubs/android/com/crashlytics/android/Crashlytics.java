/*
 * Plain stand-in for the Crashlytics kit of the Fabric SDK (com.crashlytics.sdk.android:crashlytics),
 * which is not served here. It sends nothing anywhere; it only exists to be passed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
