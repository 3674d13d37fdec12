/*
 * Plain stand-in for com.google.android.gms.iid.InstanceID (com.google.android.gms:play-services-iid,
 * the GCM instance id), which is not served here. It sends nothing anywhere: getToken makes the
 * token locally from the sender id and a random id kept in memory for the life of the process.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final String id = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * The same sender id and scope give the same token while the process lives.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // Made locally and never throws here; the library's getToken asks a server and can throw
        // IOException.
        return authorizedEntity + ":" + scope + ":" + id;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken(authorizedEntity, scope, null);
    }
}
