package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewerStartTest extends MarketTestBase {

    @Test
    public void splashChecksTheVersionAndSendsAGuestToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SPLASH NEXT: " + next + " " + next.getExtras());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server().requestLog().contains("GET /api/v2/updateChecker"));
    }

    @Test
    public void phoneAndSmsCodeLogIntoTheHomeScreen() {
        shadowOf(context().getApplicationContext() instanceof android.app.Application
                ? (android.app.Application) context() : null)
                .grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> login.findViewById(R.id.login_text_input) != null, 5000);
        ((EditText) login.findViewById(R.id.login_text_input)).setText("09121234567");
        login.findViewById(R.id.send_btn).performClick();
        idleUntil(() -> login.findViewById(R.id.code_text_input) != null, 20000);
        EditText code = login.findViewById(R.id.code_text_input);
        code.setText(server().smsCodeFor("09121234567"));
        ((View) code.getParent()).findViewById(R.id.send_btn).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(() -> showsText(main, "دیکشنری فارسی"), 20000);
        System.out.println("TEXTS: " + visibleTexts(main));
    }
}
