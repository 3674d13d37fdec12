/*
 * Drives shared user steps through Robolectric activities. signIn fills the login screen, waits
 * through MarketTestBase.idleUntil for each page, and hands the finishing login to started.
 * started takes intents from the shadow's queue of started activities. dialogWith polls
 * Robolectric's list of shown dialogs, and newProcess clears the token AccountManagement keeps.
 * Everything is static and works through MarketTestBase's server() and idleUntil.
 */
package com.hrm.android.market.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.market.R;
import com.hrm.android.market.intro.IntroActivity;
import com.hrm.android.market.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Steps of a user of the program that several screens share: signing in through the login screen
 * (the phone number, then the SMS code the stand-in server sent to it, read from the server as the
 * SMS would bring it) and following the activity a tap started.
 */
public final class ProgramUser {

    private ProgramUser() {
    }

    /**
     * Runs the login screen the caller opened with the ten-digit phone and returns the intent it
     * leaves with (back to the screen that asked for the login).
     */
    public static Intent signIn(Intent loginIntent, String phone) {
        // Granted before the activity is built, so the permission is already held when the login
        // screen starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        login.findViewById(R.id.buttonSend).performClick();
        // The code field is filled only after page3 shows; the code comes from the server for this
        // same phone, so the phone must have been sent first.
        MarketTestBase.idleUntil(() -> login.findViewById(R.id.page3).getVisibility() == View.VISIBLE, 10000);
        ((EditText) login.findViewById(R.id.confirm_number)).setText(MarketTestBase.server().smsCodeFor(phone));
        login.findViewById(R.id.send_confirm).performClick();
        // Only a finishing login has started its next screen, so started is called after this wait
        // and not before.
        MarketTestBase.idleUntil(login::isFinishing, 10000);
        // With no class given, only IntroActivity intents are passed over; the first other intent
        // is returned.
        return started(login, null);
    }

    /**
     * The next activity started, passing over the intro the launcher opens on a first run (and, when
     * a class is given, anything else).
     */
    public static Intent started(Activity activity, Class<? extends Activity> wanted) {
        // Each pass takes one intent off the queue, so skipped intents are consumed. Example: with
        // a queue of [IntroActivity, MainActivity] and wanted null, IntroActivity is dropped and
        // MainActivity returned. With wanted set and [MainActivity, wanted], MainActivity is
        // dropped too.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
            // An empty queue fails the test here, naming the wanted class when one was given.
            assertNotNull("no activity started" + (wanted == null ? "" : ": " + wanted.getSimpleName()), intent);
        } while (intent.getComponent() != null && (IntroActivity.class.getName().equals(intent.getComponent().getClassName())
                || (wanted != null && !wanted.getName().equals(intent.getComponent().getClassName()))));
        // An intent with no component, such as an implicit one, is always returned, whatever
        // wanted is.
        return intent;
    }

    /** The showing dialog that holds the view, newest first, once it is up (other dialogs come and go). */
    public static Dialog dialogWith(int viewId) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        MarketTestBase.idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the end, so when several dialogs hold the view, the newest one wins.
            for (int i = shown.size() - 1; i >= 0; i--) {
                // The list keeps dialogs after they are dismissed, so isShowing is checked as well
                // as the view.
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /**
     * The host's part before an app start: a new process holds no sign-in token (the core's token
     * holder is a static that outlives one test's app under Robolectric).
     */
    public static void newProcess() {
        AccountManagement.getInstance().setToken(null);
    }
}
