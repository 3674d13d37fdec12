/*
 * Tests the splash and login screens from a fresh start. Splash reports the install once,
 * registers the push token, and sends a guest to login; a newer published market version opens the
 * update dialog, whether or not storage permission is given; a server outage shows a retry that
 * goes on to login once the server is back. Login refuses an empty or short number, accepts the
 * server's SMS code and opens the home screen, and refuses and clears a wrong code. Version and
 * outage changes on the shared test server are undone in finally blocks.
 */
package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.hrm.android.market.R;
import com.hrm.android.market.Utils.FireBaseMessagingService;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class NewerStartTest extends MarketTestBase {

    @Test
    public void splashReportsTheInstallOnceRegistersThePushIdAndSendsAGuestToLogin() {
        // FCM's part: it hands the device's token to the app's messaging service.
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onNewToken("fcm-token-splash");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server().requestLog().contains("POST /players"));
        // Each push registration body is parsed as JSON and its identifier compared with the
        // token.
        idleUntil(() -> server().pushRegistrations().stream().anyMatch(body ->
                "fcm-token-splash".equals(JsonParser.parseString(body).getAsJsonObject().get("identifier").getAsString())), 20000);

        // Install reports so far are counted, and a second splash launch must not add one.
        int reports = Collections.frequency(server().requestLog(), "POST /market-install");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 20000);
        assertEquals(reports, Collections.frequency(server().requestLog(), "POST /market-install"));
    }

    @Test
    public void aNewerMarketVersionOpensTheUpdateDialogInsteadOfGoingOn() {
        // Storage permission is granted beforehand, so splash goes straight to the update dialog
        // without asking.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A newer version is published for the market's own package, and the older one is put back
        // in finally.
        server().publishVersion("com.hrm.android.market", 62, "6.2.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
            // Three more seconds with no activity started show that splash stays on the dialog
            // instead of going on.
            idleFor(3000);
            assertEquals(null, shadowOf(splash).peekNextStartedActivity());
            assertTrue(server().requestLog().contains("GET /api/v2/updateChecker"));
        } finally {
            server().publishVersion("com.hrm.android.market", 61, "6.1.0");
        }
    }

    @Test
    public void theUpdateDialogOpensAlsoWhenStorageIsRefused() {
        server().publishVersion("com.hrm.android.market", 62, "6.2.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Without the grant, splash asks for storage with request code 1; the test waits for
            // that request.
            idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null
                    && shadowOf(splash).getLastRequestedPermission().requestCode == 1, 20000);
            // The test answers the request itself with a denial, and the dialog still opens.
            splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
            idleFor(300);
            assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server().publishVersion("com.hrm.android.market", 61, "6.1.0");
        }
    }

    @Test
    public void aServerErrorOnTheVersionCheckOffersARetryThatGoesOnToLogin() {
        // With the server down the version check fails, and splash shows its retry view and starts
        // nothing.
        server().setDown(true);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View retry = splash.findViewById(R.id.retry);
            idleUntil(() -> retry.getVisibility() == View.VISIBLE, 20000);
            assertEquals(null, shadowOf(splash).peekNextStartedActivity());

            // The server is brought back before the retry, so the retried check succeeds and leads
            // to login.
            server().setDown(false);
            retry.performClick();
            idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
            assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server().setDown(false);
        }
    }

    @Test
    public void phoneAndSmsCodeLogIntoTheHomeScreenWithTheUsersName() {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.login_text_input);
        // An empty number and a number too short each get their own error message on the field.
        phone.setText("");
        login.findViewById(R.id.send_btn).performClick();
        assertEquals(login.getString(R.string.insert_mobile_number_error_message), String.valueOf(phone.getError()));
        phone.setText("0912111");
        login.findViewById(R.id.send_btn).performClick();
        assertEquals(login.getString(R.string.invalid_mobile_number_error_message), String.valueOf(phone.getError()));

        phone.setText("09121111111");
        login.findViewById(R.id.send_btn).performClick();
        idleUntil(() -> login.findViewById(R.id.code_text_input) != null, 20000);
        EditText code = login.findViewById(R.id.code_text_input);
        // The right code is read from the server's record of the SMS it sent.
        code.setText(server().smsCodeFor("09121111111"));
        ((View) code.getParent()).findViewById(R.id.send_btn).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home screen shows server content and the user's name.
        idleUntil(() -> showsText(main, "دیکشنری فارسی") && showsText(main, "سارا"), 20000);
    }

    @Test
    public void aWrongCodeIsRefusedAndCleared() {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_text_input)).setText("09122222222");
        login.findViewById(R.id.send_btn).performClick();
        idleUntil(() -> login.findViewById(R.id.code_text_input) != null, 20000);
        EditText code = login.findViewById(R.id.code_text_input);
        String right = server().smsCodeFor("09122222222");
        // Picks whichever of two codes differs from the right one, so the code sent is always
        // wrong.
        code.setText(right.equals("1111") ? "2222" : "1111");
        ((View) code.getParent()).findViewById(R.id.send_btn).performClick();
        // A refused code clears the field, and login neither finishes nor starts another screen.
        idleUntil(() -> code.getText().length() == 0, 20000);
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }
}
