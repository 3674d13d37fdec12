package com.hrm.android.market.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hrm.android.market.Activity.LoginActivity;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Activity.SplashActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.Utils.downloaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What a user of the newer screens does, and the device's part of it: start the app and log a phone
 * number in through the login screens (the number, then the SMS code the stand-in server sent) and
 * get the MainActivity the login opens; install an app on the device; tap a ripple button; pull a list
 * down; tap a text.
 */
public final class NewerLogin {

    private NewerLogin() {
    }

    /**
     * Starts the app (the splash sends a guest to login), logs the phone in (a new number
     * registers) and gives the MainActivity the login starts.
     */
    public static ActivityController<MainActivity> logIn(String phone) {
        // Each test is a new process to the app: the static state of FileProvider (the folders it
        // resolved; each test has new ones) and of the download library (its downloads and the
        // listeners of earlier tests' screens and service) starts empty.
        clearStatic(androidx.core.content.FileProvider.class, "sCache");
        clearStatic(com.huxq17.download.core.DownloadEngine.class, "downloads");
        clearStatic(com.huxq17.download.core.DownloadEngine.class, "listeners");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MarketTestBase.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        MarketTestBase.idleUntil(() -> login.findViewById(R.id.login_text_input) != null, 10000);
        ((EditText) login.findViewById(R.id.login_text_input)).setText(phone);
        login.findViewById(R.id.send_btn).performClick();
        MarketTestBase.idleUntil(() -> login.findViewById(R.id.code_text_input) != null, 20000);
        ((EditText) login.findViewById(R.id.code_text_input)).setText(MarketTestBase.server().smsCodeFor(phone));
        login.findViewById(R.id.fragment_container).findViewById(R.id.send_btn).performClick();
        MarketTestBase.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The host's part of MainActivity.onStart's bindService: it creates the service and hands
        // its binder over.
        downloaderService service = Robolectric.buildService(downloaderService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), downloaderService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).clear();
            } else {
                ((java.util.Collection<?>) value).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The package is installed on the device with this version, with a launcher activity. */
    public static void install(String packageId, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageId;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageId;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageId, packageId + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /**
     * A finger tap on a ripple button, then the frames drawn that its animation needs (its
     * listener runs when the animation ends in draw), until done holds.
     */
    public static void tapRipple(View view, BooleanSupplier done) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        drawUntil(view, done);
    }

    /** A finger pulling the view down from its top (pull to refresh), then frames drawn until done holds. */
    public static void pullDown(View view, BooleanSupplier done) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        drawUntil(view, done);
    }

    private static void drawUntil(View view, BooleanSupplier done) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            frameTime(view);
            view.draw(canvas);
            MarketTestBase.idleFor(10);
        }
    }

    /**
     * The frame's time, which a device's window sets before each frame it draws; view animations
     * (the pull-to-refresh spinner's) move on by it. Robolectric's window draws no frames.
     */
    private static void frameTime(View view) {
        try {
            java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(view);
            if (info != null) {
                java.lang.reflect.Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the first visible text equal to text: the click goes to the nearest clickable view around it. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no visible text " + text + " in " + MarketTestBase.visibleTexts(activity));
        }
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
