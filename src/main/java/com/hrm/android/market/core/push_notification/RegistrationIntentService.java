/*
 * Runs on IntentService's worker thread, so the blocking getToken call stays off the main thread.
 * Each start fetches a token and overwrites the stored one. A failure leaves any earlier token in
 * place.
 */
package com.hrm.android.market.core.push_notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.hrm.android.market.R;

/**
 * Gets the GCM push token for the market's sender id (MainActivity starts it when Google Play
 * services are available) and keeps it in the default preferences as "gcm_token", where the
 * settings screen reads it.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String GCM_TOKEN = "gcm_token";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The third argument carries no extra options.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            // apply writes to disk in the background, but readers of the default preferences in
            // this process see the new token at once.
            sharedPreferences.edit().putString(GCM_TOKEN, token).apply();
        } catch (Exception e) {
            // The token is asked for again the next time MainActivity starts this service.
            Log.d(TAG, "Failed to get the GCM token", e);
        }
    }
}
