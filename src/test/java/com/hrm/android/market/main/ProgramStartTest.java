package com.hrm.android.market.main;

import static org.junit.Assert.assertTrue;

import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProgramStartTest extends MarketTestBase {

    @Test
    public void launcherRegistersTheDeviceAndFillsTheHomeTabFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> showsText(activity, "دیکشنری فارسی"), 20000);
        assertTrue(server().requestLog().contains("POST /api/asf/generate"));
        assertTrue(server().requestLog().contains("GET /api/common/home"));
    }
}
