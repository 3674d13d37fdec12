/*
 * Starts the launcher activity under Robolectric and checks first-run behaviour against the test
 * server. The intro screen is launched first, device registration values are written to the
 * default shared preferences, and the home tab is filled from the server's home data. Both tests
 * poll with idleUntil because the server calls finish asynchronously.
 */
package com.hrm.android.market.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hrm.android.market.intro.IntroActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProgramStartTest extends MarketTestBase {

    @Test
    public void firstRunOpensTheIntroAndRegistersTheDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes and returns the oldest started intent, so the intro must
        // be the very first activity started on a fresh install.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Waits up to 20 seconds until both registration steps have written their keys; checking
        // only one could pass before the other has finished.
        idleUntil(() -> prefs.getBoolean(MainActivity.BUILD_PROP_KEY, false)
                && prefs.contains(MainActivity.UPDATE_NOTIFICATION_INTERVAL_KEY), 20000);
        // The "DEFAULT" fallback only comes back when the key is absent, so a different value
        // proves an id was stored.
        assertTrue(!"DEFAULT".equals(prefs.getString(MainActivity.ASFID_KEY, "DEFAULT")));
        // First start also asks the billing gateway status.
        assertTrue(server().requestLog().contains("GET /api/billing/gateways/status"));
    }

    @Test
    public void launcherFillsTheHomeTabFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two separate titles from the home data are required, so the wait covers more than the
        // first row to render.
        idleUntil(() -> showsText(activity, "دیکشنری فارسی") && showsText(activity, "انتخاب سردبیر: بازی‌ها"), 20000);
        assertTrue(server().requestLog().contains("GET /api/common/home"));
    }
}
