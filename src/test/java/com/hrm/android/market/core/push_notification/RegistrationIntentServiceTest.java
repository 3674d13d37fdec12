/*
 * Checks that launching the main screen queues the push registration service once, and that
 * running it leaves a non-empty token under the "gcm_token" default preference.
 */
package com.hrm.android.market.core.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher has the push token fetched and kept for the settings screen. */
public class RegistrationIntentServiceTest extends MarketTestBase {

    private final DeviceHost host = new DeviceHost();

    @Test
    public void theLauncherHasThePushTokenStored() {
        // The token must be absent at the start, so any value found later can only come from this
        // launch.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context()).getString("gcm_token", null));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The launch is expected to leave exactly one pending run of this service for the host to
        // execute.
        assertEquals(1, host.runIntentService(RegistrationIntentService.class));
        String token = PreferenceManager.getDefaultSharedPreferences(context()).getString("gcm_token", null);
        assertTrue(token != null && !token.isEmpty());
    }
}
