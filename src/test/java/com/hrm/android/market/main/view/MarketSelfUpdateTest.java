/*
 * Drives the market's self-update flow. Each test publishes a version on the test server, launches
 * MainActivity, runs the update-check service through DeviceHost, and waits for the offer dialog.
 * Accepting the offer asks for a phone number before the APK download runs, and the finished
 * download is handed to the system installer through an ACTION_VIEW intent. Other cases cover a
 * failing download, an equal version and cancelling. Setup and teardown change the published
 * version, so every test sees version 62 unless it republishes 61 itself.
 */
package com.hrm.android.market.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A newer market is offered at start, downloaded after a phone number, and installed. */
public class MarketSelfUpdateTest extends MarketTestBase {

    /**
     * Runs intent services and queued download commands in-process; it is closed after each test
     * so no service carries into the next.
     */
    private final DeviceHost host = new DeviceHost();
    private MainActivity activity;

    @Before
    public void newerMarketPublished() {
        // 62 is above the 61 that teardown restores, which is what makes the server offer an
        // update.
        server().publishVersion("com.hrm.android.market", 62, "6.2.0");
    }

    @After
    public void restore() {
        // Puts version 61 back so later tests see no pending update.
        server().publishVersion("com.hrm.android.market", 61, "6.1.0");
        host.close();
    }

    /**
     * Shared start for the offer tests: runs the check service explicitly, then polls up to 30
     * seconds until a dialog is showing and returns it.
     */
    private Dialog launchUntilOffered() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.runIntentService(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_CHECK_MARKET_UPDATE);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNewerMarketIsDownloadedAfterAPhoneNumberAndHandedToTheInstaller() {
        Dialog offer = launchUntilOffered();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer also posts a notification under the fixed update id.
        assertNotNull(shadowOf(notifications).getNotification(NotificationBuilder.UPDATE_NOTIFICATION_ID));
        offer.findViewById(R.id.r3).performClick();

        Dialog phone = ShadowDialog.getLatestDialog();
        EditText number = phone.findViewById(R.id.edt_phone);
        number.setText("0912111");
        phone.findViewById(R.id.rel_ok).performClick();
        // A seven-digit number is refused with a toast and the dialog stays open; the eleven-digit
        // number entered next is accepted.
        assertEquals("شماره تلفن وارد نشده و یا معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isShowing());
        number.setText("09121111111");
        phone.findViewById(R.id.rel_ok).performClick();

        // Download commands only run when the host is told to, so the install button can only
        // appear after this call.
        host.runDownloadCommands();
        idleUntil(() -> {
            TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.button_update_market_ok);
            return ok != null && ok.isShown() && activity.getString(R.string.settings_button_install).equals(ok.getText().toString());
        }, 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.r3).performClick();
        // Picks the installer start out of all started activities by its action, since other
        // activities may have started before it.
        Intent installer = host.nextStartedActivity(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(server().requestLog().contains("GET /api/market/com.hrm.android.market.apk"));
    }

    @Test
    public void aFailedDownloadIsRetriedThreeTimesThenTheAppCloses() {
        // With a phone number already stored, accepting the offer goes straight to the download
        // and no phone dialog is handled below.
        context().getSharedPreferences("phoneNumber", Context.MODE_PRIVATE).edit()
                .putString("currentUserPhone", "09121111111").commit();
        Dialog offer = launchUntilOffered();
        // Baseline count of APK requests, since earlier tests in the same run may already have
        // logged some.
        long tries = server().requestLog().stream().filter(r -> r.equals("GET /api/market/com.hrm.android.market.apk")).count();
        server().setDown(true);
        try {
            offer.findViewById(R.id.r3).performClick();
            // Each poll reruns pending download commands so retries queued after a failure also
            // run; the loop ends once the activity finishes.
            idleUntil(() -> {
                host.runDownloadCommands();
                return activity.isFinishing();
            }, 30000);
        } finally {
            // Restored in finally so a timed-out wait still leaves the server up for later tests.
            server().setDown(false);
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.downd_issuse)));
        // Four new requests in all, the first attempt plus three retries: a baseline of 2 becomes
        // 6.
        assertEquals(tries + 4, server().requestLog().stream().filter(r -> r.equals("GET /api/market/com.hrm.android.market.apk")).count());
    }

    @Test
    public void theSameVersionOnTheServerOffersNoUpdate() {
        server().publishVersion("com.hrm.android.market", 61, "6.1.0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.runIntentService(GetUpdateAppsListService.class, GetUpdateAppsListService.ACTION_GET_CHECK_MARKET_UPDATE);
        // The stored last-shown time shows the check ran to the end and the home title shows the
        // screen loaded, so the missing offer below is not just a race.
        idleUntil(() -> SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_MARKET_UPDATE_LIST_TIME, 0) > 0
                && showsText(activity, "دیکشنری فارسی"), 30000);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(NotificationBuilder.UPDATE_NOTIFICATION_ID));
        Dialog shown = ShadowDialog.getLatestDialog();
        // Passes with no dialog at all, or with one that lacks the update button.
        assertFalse(shown != null && shown.findViewById(R.id.button_update_market_ok) != null);
    }

    @Test
    public void cancellingTheRequiredUpdateClosesTheApp() {
        Dialog offer = launchUntilOffered();
        // r4 cancels the required update, which finishes the activity at once without any waiting.
        offer.findViewById(R.id.r4).performClick();
        assertTrue(activity.isFinishing());
    }
}
