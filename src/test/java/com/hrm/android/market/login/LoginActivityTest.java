/*
 * Robolectric tests of LoginActivity covering several flows. These are phone sign-in with an SMS
 * code typed by hand or read from an SMS broadcast, email sign-in, input checks, the code
 * countdown with resend, and the screen the login returns to. The static helpers form a chain:
 * launcher, then tapDrawerHeader, then startLogin, then sendPhone, then confirmByHand. Each waits
 * on the looper until the next step's screen state holds. AccountManager is a singleton kept
 * across tests, so each test that signs in calls clearLoginInfo at its end.
 */
package com.hrm.android.market.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.billing.BillingActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.RateActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class LoginActivityTest extends MarketTestBase {

    /** The launcher, with its home tab filled from the server. */
    public static MainActivity launcher() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab counts as filled once it shows an app title that comes from the test
        // server.
        idleUntil(() -> showsText(main, "دیکشنری فارسی"), 20000);
        return main;
    }

    /** Taps the drawer header; while nobody is signed in it opens the login screen. */
    public static Intent tapDrawerHeader(MainActivity main) {
        // The empty loop drains activities already started, such as a first-run intro, so the
        // activity returned below is the one the header tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first run's intro and the like
        }
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getHeaderView(0).performClick();
        // This returns null when the tap starts no activity, as it does once a user is signed in.
        return shadowOf(main).getNextStartedActivity();
    }

    public static LoginActivity startLogin(Intent login) {
        // The check fails early when the intent targets another activity.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // READ_SMS is granted so the screen can read an incoming code from an SMS.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    /** Types the number, sends it and waits for the code step. */
    public static void sendPhone(LoginActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(phone);
        activity.findViewById(R.id.buttonSend).performClick();
        // page3 becoming visible marks the step where the code is entered.
        idleUntil(() -> activity.findViewById(R.id.page3).getVisibility() == View.VISIBLE, 10000);
    }

    /** Types the code the server sent by hand and waits until the screen leaves for the caller. */
    public static Intent confirmByHand(LoginActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.confirm_number)).setText(server().smsCodeFor(phone));
        activity.findViewById(R.id.send_confirm).performClick();
        // the started activities are the whole app's: the sign-in itself is waited for too
        idleUntil(() -> AccountManager.getInstance().isLogin() && shadowOf(activity).peekNextStartedActivity() != null, 10000);
        // getNextStartedActivity pops the intent that peekNextStartedActivity saw in the wait.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An SMS-DELIVER PDU from a numeric sender, UCS-2 text, sent at the given time (UTC). */
    static byte[] smsPdu(String sender, String body, long sentAt) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The digit count of the sender is written here, not the number of bytes the address
        // takes.
        pdu.write(sender.length());
        pdu.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            // Digits are packed two per byte with the second digit in the high nibble, and an odd
            // count is padded with 0xF. "983080" gives 0x89 0x03 0x08, while a final lone 5 gives
            // 0xF5.
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.setTimeInMillis(sentAt);
        // The seven timestamp fields are year within the century, month from 1, day, hour, minute,
        // second and a zero zone.
        int[] fields = {time.get(Calendar.YEAR) % 100, time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND), 0};
        for (int f : fields) {
            // Each field is written with its digits swapped, so 25 becomes 0x52 and 7 becomes
            // 0x70.
            pdu.write(((f % 10) << 4) | (f / 10));
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // write(int) keeps only the low 8 bits, so the length is correct only for bodies up to 255
        // bytes, meaning 127 UTF-16 characters.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    static Intent smsBroadcast(String sender, String body, long sentAt) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes into the "pdus" extra as a one-element array, the shape an SMS_RECEIVED
        // broadcast carries.
        sms.putExtra("pdus", new Object[]{smsPdu(sender, body, sentAt)});
        return sms;
    }

    @Test
    public void phoneLoginFromTheDrawerFillsTheSmsCodeAndReturnsToTheMainScreen() {
        LoginActivity activity = startLogin(tapDrawerHeader(launcher()));
        Application app = (Application) context();

        sendPhone(activity, "9127770001");
        assertEquals("9127770001", ((TextView) activity.findViewById(R.id.tel_number)).getText().toString());

        String code = server().smsCodeFor("9127770001");
        // The code arrives only by SMS here. The started activity waited for below shows it was
        // filled in and confirmed without a tap.
        app.sendBroadcast(smsBroadcast("10002422", "کد ورود شما: " + code, System.currentTimeMillis()));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);

        assertEquals(code, ((EditText) activity.findViewById(R.id.confirm_number)).getText().toString());
        assertTrue(visibleTexts(activity).toString(), showsText(activity, "ورود با موفقیت انجام شد"));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Returning with the Navigate2Home action sends a login started from the drawer back to
        // the home screen.
        assertEquals(activity.getString(R.string.Navigate2Home), back.getAction());
        assertTrue(AccountManager.getInstance().isLogin());
        assertTrue(server().requestLog().contains("POST /api/auth/send_tel"));
        assertTrue(server().requestLog().contains("GET /api/users/current"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idleFor(500);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // The rebuilt main screen shows the signed-in number in the drawer header.
        assertEquals("9127770001", ((TextView) drawer.getHeaderView(0).findViewById(R.id.textview_username)).getText().toString());
        AccountManager.getInstance().clearLoginInfo();
    }

    @Test
    public void emailLoginFromTheDrawerSignsInAndTheHeaderThenOpensTheProfile() {
        MainActivity main = launcher();
        LoginActivity activity = startLogin(tapDrawerHeader(main));
        // Opened from the drawer, the login screen first shows the email page.
        assertTrue(activity.findViewById(R.id.page6).isShown());

        ((EditText) activity.findViewById(R.id.editUsername)).setText("sara@example.com");
        ((EditText) activity.findViewById(R.id.editPassword)).setText("sara-pass-1");
        activity.findViewById(R.id.textView_login).performClick();
        idleUntil(() -> AccountManager.getInstance().isLogin(), 10000);
        assertTrue(server().requestLog().contains("POST /api/auth/login"));
        // After an email login the screen moves to page4, which shows the account.
        assertTrue(activity.findViewById(R.id.page4).isShown());
        assertEquals("sara@example.com", ((TextView) activity.findViewById(R.id.phone)).getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Once signed in, tapping the header starts no activity, which matches the method name's
        // claim that it opens the profile.
        assertEquals(null, tapDrawerHeader(main));
        idleUntil(() -> showsText(main, "sara@example.com"), 10000);
        // The credit line is the credit label, the amount 0 and the currency label, joined by
        // single spaces.
        assertTrue(showsText(main, main.getString(R.string.credit) + " 0 " + main.getString(R.string.toman)));
        AccountManager.getInstance().clearLoginInfo();
    }

    @Test
    public void emailLoginChecksTheAddressThenThePasswordAndAWrongPasswordGoesBackToThePhonePage() {
        LoginActivity activity = startLogin(new Intent(context(), LoginActivity.class));
        EditText email = activity.findViewById(R.id.editUsername);
        EditText password = activity.findViewById(R.id.editPassword);
        TextView alarm = activity.findViewById(R.id.alarm);
        View login = activity.findViewById(R.id.textView_login);
        int before = count(server().requestLog(), "POST /api/auth/login");

        email.setText("sara.example.com");
        password.setText("sara-pass-1");
        login.performClick();
        // An address without "@" is refused on the screen with a message in the alarm view.
        assertEquals(activity.getString(R.string.email_is_not_valid), alarm.getText().toString());
        assertTrue(alarm.isShown());

        email.setText("sara@example.com");
        password.setText("");
        login.performClick();
        assertEquals(activity.getString(R.string.password_is_empty), alarm.getText().toString());
        // Neither refused attempt sends a login request.
        assertEquals(before, count(server().requestLog(), "POST /api/auth/login"));

        password.setText("not-her-password");
        login.performClick();
        idleUntil(() -> activity.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A wrong password gives a toast and moves the screen back to page1.
        assertTrue(activity.findViewById(R.id.page1).isShown());
        assertFalse(activity.findViewById(R.id.page6).isShown());
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void aPhoneNumberMustBeTenDigitsAndNotAnEmail() {
        LoginActivity activity = startLogin(new Intent(context(), LoginActivity.class));
        int before = count(server().requestLog(), "POST /api/auth/send_tel");
        EditText phone = activity.findViewById(R.id.edt_phone);

        // Nine digits are refused; the number has to have exactly ten.
        phone.setText("912777000");
        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals(activity.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        // Resetting makes the next check see a new toast, since the first toast has the same text.
        ShadowToast.reset();
        phone.setText("me@mail.ir");
        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals(activity.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());

        // This leaves time for any request to be sent before the log is counted.
        idleFor(500);
        assertEquals(before, count(server().requestLog(), "POST /api/auth/send_tel"));
        assertTrue(activity.findViewById(R.id.page1).isShown());
    }

    @Test
    public void smsIsUsedOnlyFromAnAcceptedSenderAndWhileFresh() {
        LoginActivity activity = startLogin(new Intent(context(), LoginActivity.class));
        sendPhone(activity, "9127770002");
        String code = server().smsCodeFor("9127770002");
        EditText field = activity.findViewById(R.id.confirm_number);
        Application app = (Application) context();

        // A sender that is not accepted leaves the code field empty.
        app.sendBroadcast(smsBroadcast("5556667777", "کد ورود شما: " + code, System.currentTimeMillis()));
        idleFor(300);
        assertEquals("", field.getText().toString());

        // An accepted sender with a message sent 20 minutes ago is too old. The code is not used,
        // and the user is told to request a new code.
        app.sendBroadcast(smsBroadcast("3078924001", "کد ورود شما: " + code, System.currentTimeMillis() - 20 * 60 * 1000));
        idleFor(300);
        assertEquals("", field.getText().toString());
        assertEquals(activity.getString(R.string.retry_get_verificationCode_time), ShadowToast.getTextOfLatestToast());

        // A message sent 10 minutes ago is still fresh, so the limit lies between 10 and 20
        // minutes.
        app.sendBroadcast(smsBroadcast("983080", "کد ورود شما: " + code, System.currentTimeMillis() - 10 * 60 * 1000));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(code, field.getText().toString());
        AccountManager.getInstance().clearLoginInfo();
    }

    private static int seconds(TextView timer) {
        // Everything except the ASCII digits is stripped, so a timer text holding 115 gives 115.
        return Integer.parseInt(timer.getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void theCodeStepCountsDownResendsAndClosesWhenTimeRunsOut() {
        LoginActivity activity = startLogin(new Intent(context(), LoginActivity.class));
        sendPhone(activity, "9127770003");
        TextView timer = activity.findViewById(R.id.timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds in, the timer reads 114 or 115, which allows for a tick landing on either
        // side of the boundary.
        assertTrue(timer.getText().toString().matches("زمان باقیمانده: +11[45] +ثانیه"));

        ((EditText) activity.findViewById(R.id.confirm_number)).setText(server().smsCodeFor("9127770003") + "9");
        activity.findViewById(R.id.send_confirm).performClick();
        idleUntil(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(AccountManager.getInstance().isLogin());

        int sent = count(server().requestLog(), "POST /api/auth/send_tel");
        int left = seconds(timer);
        activity.findViewById(R.id.retry).performClick();
        idleUntil(() -> count(server().requestLog(), "POST /api/auth/send_tel") == sent + 1, 10000);
        // A resend restarts the countdown, so the seconds left go back up.
        idleUntil(() -> seconds(timer) > left, 10000);
        // The code field is emptied so that the old code is not sent again.
        assertEquals("", ((EditText) activity.findViewById(R.id.confirm_number)).getText().toString());

        // 121 s covers the whole countdown. At the end a toast is shown and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(activity.getString(R.string.timeOver), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingTheNumberStopsTheCountdownSoTheScreenStaysOpen() {
        LoginActivity activity = startLogin(new Intent(context(), LoginActivity.class));
        sendPhone(activity, "9127770009");
        // Going back to edit the number stops the countdown, so the same 121 s later the screen is
        // still open.
        activity.findViewById(R.id.edit2).performClick();
        assertTrue(activity.findViewById(R.id.page1).isShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginReturnsToTheRateScreenOrTheBillingScreenThatOpenedIt() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://rate?id=com.example.chess"))).setup().get();
        LoginActivity fromRate = startLogin(shadowOf(rate).getNextStartedActivity());
        sendPhone(fromRate, "9127770004");
        Intent back = confirmByHand(fromRate, "9127770004");
        assertEquals(RateActivity.class.getName(), back.getComponent().getClassName());
        // The login hands the package id back so the rate screen reopens for the same app.
        assertEquals("com.example.chess", back.getStringExtra("current-fragment-package-id"));
        AccountManager.getInstance().clearLoginInfo();

        Intent buy = new Intent(context(), BillingActivity.class);
        buy.putExtra("packageName", "com.example.sudoku");
        buy.putExtra("sku", "hint_pack");
        // Only create() is run, which is enough for the billing screen to start the login.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, buy).create().get();
        LoginActivity fromBilling = startLogin(shadowOf(billing).getNextStartedActivity());
        sendPhone(fromBilling, "9127770004");
        back = confirmByHand(fromBilling, "9127770004");
        assertEquals(BillingActivity.class.getName(), back.getComponent().getClassName());
        // Going back to billing, the login adds a "return" flag of "ok" and passes the sku through
        // unchanged.
        assertEquals("ok", back.getStringExtra("return"));
        assertEquals("hint_pack", back.getStringExtra("sku"));
        AccountManager.getInstance().clearLoginInfo();
    }

    public static int count(List<String> log, String request) {
        // Only log lines equal to the whole request are counted, unlike the prefix matching in the
        // network tests.
        return Collections.frequency(log, request);
    }
}
