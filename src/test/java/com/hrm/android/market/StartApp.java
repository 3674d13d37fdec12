/*
 * Launches either the older MainActivity or the newer splash-login-main chain against the test
 * server and waits until the screen shows loaded content. It then prints the screen's visible
 * texts and renders its decor view into a PNG. start() picks the path from the start system
 * property, and both paths return the activity that ends up on screen. The newer path hands the
 * push token to the messaging service before the splash runs. If the splash moves on to login, it
 * signs in with the phone number and the code the server issued for it.
 */
package com.hrm.android.market;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.hrm.android.market.Activity.LoginActivity;
import com.hrm.android.market.Activity.SplashActivity;
import com.hrm.android.market.Utils.FireBaseMessagingService;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): starts the stand-in server, points the app at it, launches a launcher
 * activity under Robolectric, lets it reach its main screen, prints the screen's visible texts and
 * writes a PNG of it to target/screens/. Not a test: run it with
 * {@code mvn -B test -Dtest=StartApp} (the program) or {@code mvn -B test -Dtest=StartApp -Dstart=newer}
 * (the newer classes: splash, phone login with the code the server's SMS brings, bottom-navigation home).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class StartApp extends MarketTestBase {

    /** The phone number typed on the newer login screen: a user of the server's data file. */
    private static final String PHONE = "09121111111";

    /** The push token FCM hands this device; the splash registers it on the push service. */
    private static final String PUSH_TOKEN = "fcm-token-start";

    @Test
    public void start() throws IOException {
        // Any value other than "newer", including no property at all, takes the older program
        // path.
        Activity screen = "newer".equals(System.getProperty("start")) ? startNewer() : startProgram();
        // Two more seconds of idling let late layouts and images settle before the texts are read
        // and the screen is drawn.
        idleFor(2000);
        System.out.println("Visible texts of " + screen.getClass().getName() + ":");
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With w400dp-h780dp at xhdpi (a factor
        // of 2), that is about 800 × 1560 pixels, and native graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getName() + ".png");
        // mkdirs creates target/screens on the first run. The file is named after the activity
        // class, so a rerun overwrites it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getPath());
    }

    private Activity startProgram() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means the loading layout is no longer visible and more than ten texts are shown;
        // the wait gives up after 30 s.
        idleUntil(() -> main.findViewById(R.id.relative_layout_loading).getVisibility() != View.VISIBLE
                && visibleTexts(main).size() > 10, 30000);
        return main;
    }

    private Activity startNewer() {
        // Both SMS permissions are granted before any activity starts, so the app finds them
        // already held.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // FCM's part: it hands the device's push token to the app's messaging service.
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onNewToken(PUSH_TOKEN);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric does not launch the next activity itself, so the test waits for the splash
        // to request one and then builds it from that intent.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only when the splash chose LoginActivity does the test sign in; otherwise next already
        // leads to the newer MainActivity.
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            ((EditText) login.findViewById(R.id.login_text_input)).setText(PHONE);
            login.findViewById(R.id.send_btn).performClick();
            // The code field exists only after the phone number is sent, so its presence marks the
            // second step.
            idleUntil(() -> login.findViewById(R.id.code_text_input) != null, 30000);
            EditText code = login.findViewById(R.id.code_text_input);
            code.setText(server().smsCodeFor(PHONE));
            ((View) code.getParent()).findViewById(R.id.send_btn).performClick();
            idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
            next = shadowOf(login).getNextStartedActivity();
        }
        // This is the MainActivity in the Activity package, not the main.view one used by
        // startProgram.
        com.hrm.android.market.Activity.MainActivity main =
                Robolectric.buildActivity(com.hrm.android.market.Activity.MainActivity.class, next).setup().get();
        idleUntil(() -> visibleTexts(main).size() > 10, 30000);
        return main;
    }
}
