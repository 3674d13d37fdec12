/*
 * Plain stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging),
 * which is not served here. It is an ordinary Service with the two callbacks the app overrides;
 * nothing connects to a push server, so they run only when called directly (a test calls
 * onMessageReceived with a RemoteMessage it builds).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
