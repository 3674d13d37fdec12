/*
 * Plain stand-in for com.google.android.gms.common.ConnectionResult
 * (com.google.android.gms:play-services-base), which is not served here. It sends nothing anywhere.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
