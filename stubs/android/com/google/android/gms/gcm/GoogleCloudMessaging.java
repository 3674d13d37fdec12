/*
 * Plain stand-in for com.google.android.gms.gcm.GoogleCloudMessaging
 * (com.google.android.gms:play-services-gcm), which is not served here. It sends nothing anywhere;
 * it only names the scope that InstanceID.getToken is asked for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
