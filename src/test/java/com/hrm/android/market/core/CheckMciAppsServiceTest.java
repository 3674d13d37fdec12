/*
 * Runs CheckMciAppsService the way the system would, one intent through create, handleIntent and
 * destroy, and watches the server's install and download counters. The first check only records
 * LAST_CHECK_TIME, so an app installed before it is not reported. An app installed after that is
 * reported once, as one install and one download. A third check reports nothing new.
 */
package com.hrm.android.market.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Operator apps installed since the last check are reported once. */
public class CheckMciAppsServiceTest extends MarketTestBase {

    private final DeviceHost host = new DeviceHost();

    private void check() {
        Intent intent = new Intent(context(), CheckMciAppsService.class).setAction(CheckMciAppsService.ACTION_CHECK_MCI_APPS);
        // Each call handles exactly one intent; the waits that follow poll the server and settings
        // for its results.
        Robolectric.buildIntentService(CheckMciAppsService.class, intent).create().handleIntent().destroy();
    }

    @Test
    public void anOperatorAppInstalledSinceTheLastCheckIsReportedOnce() {
        host.install("com.example.flashlight", 7);
        long flashlight = server().installCount("com.example.flashlight");
        long wordgame = server().installCount("com.example.wordgame");
        long wordgameDownloads = server().downloadCount("com.example.wordgame");
        check();
        // The first check must store a nonzero last-check time before the next install is made.
        idleUntil(() -> SharePrefUtility.getConfigLong(CheckMciAppsService.LAST_CHECK_TIME, 0) > 0, 30000);
        assertEquals("installed before the first check: not reported", flashlight, server().installCount("com.example.flashlight"));

        host.install("com.example.wordgame", 18);
        check();
        idleUntil(() -> server().installCount("com.example.wordgame") == wordgame + 1, 30000);
        idleUntil(() -> server().downloadCount("com.example.wordgame") == wordgameDownloads + 1, 30000);
        // The third check, followed by 1 s of idling, must leave the install count one above its
        // start, so a reported app is not sent twice.
        check();
        idleFor(1000);
        assertEquals(wordgame + 1, server().installCount("com.example.wordgame"));
    }
}
