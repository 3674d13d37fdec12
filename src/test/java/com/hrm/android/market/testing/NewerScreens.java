/*
 * Drives the newer screens the way a user would. signIn writes a signed-in session into the
 * preferences and AvvalMarket.appManager. mainAs then runs SplashActivity and builds MainActivity
 * from the intent the splash started, with downloaderService's binder handed to the bind. The tap
 * helpers find a visible text, climb to the nearest clickable ancestor, and either call
 * performClick or dispatch a synthetic touch. For touches they draw frames by hand, because
 * Robolectric's window draws none and ripple and pull-to-refresh animations advance only in draw.
 */
package com.hrm.android.market.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Activity.SplashActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;
import com.hrm.android.market.Utils.downloaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user of the newer screens does: start signed in, tap a text, tap a ripple button. */
public final class NewerScreens {

    /**
     * Only static helpers, so no instances.
     */
    private NewerScreens() {
    }

    /**
     * The newer start for a signed-in user: the session is stored the way CodeVerificationFragment
     * stores it after a good code (login_key, phone, user id, token), then SplashActivity runs and
     * the MainActivity it starts is built from its intent.
     */
    public static MainActivity mainAs(String phone) {
        // The session is stored before the splash is built, so the splash sees a signed-in user.
        signIn(phone);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the start queued, so the next line can still take it.
        MarketTestBase.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        return openMain(shadowOf(splash).getNextStartedActivity());
    }

    /** Stores the session of a good code, as CodeVerificationFragment does. */
    public static void signIn(String phone) {
        String token = MarketTestBase.server().signIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is on disk before the splash reads the
        // preferences.
        app.getSharedPreferences("login_shared", Context.MODE_PRIVATE).edit().putBoolean("login_key", true).commit();
        AvvalMarket.appManager.setPhoneNumber(phone);
        AvvalMarket.appManager.setUserId(String.valueOf(MarketTestBase.server().userId(phone)));
        AvvalMarket.appManager.setToken(token);
    }

    /** MainActivity started by the intent (the splash's, a notification's). */
    public static MainActivity openMain(Intent intent) {
        // The host's part: MainActivity binds downloaderService, so the bind gets the service's binder.
        Context app = RuntimeEnvironment.getApplication();
        // A real service instance's onBind result is used as the binder for this component.
        downloaderService service = Robolectric.buildService(downloaderService.class).create().get();
        Intent bind = new Intent(app, downloaderService.class);
        // Intent(context, class) sets the component, so this is the same component MainActivity
        // binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), service.onBind(bind));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The fragment showing in MainActivity's placeholder. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /** Taps the first visible text equal to text: the click goes to the innermost clickable view around it. */
    public static void clickText(Activity activity, String text) {
        // performClick calls the listener directly, with no touch, so a ripple row whose action
        // waits for its animation will not react; use tapText for those.
        clickableAround(activity, text).performClick();
    }

    /** A finger tap on the first visible text equal to text (for ripple rows), drawn until done holds. */
    public static void tapText(Activity activity, String text, java.util.function.BooleanSupplier done) {
        tapAndDraw(clickableAround(activity, text), done);
    }

    private static View clickableAround(Activity activity, String text) {
        View view = MarketTestBase.find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no visible text " + text + " in " + MarketTestBase.visibleTexts(activity));
        }
        // Climbs parents until one is clickable; the top view's parent is not a View, which ends
        // the climb with an AssertionError.
        while (!view.isClickable()) {
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                throw new AssertionError("nothing clickable around " + text);
            }
            view = (View) parent;
        }
        return view;
    }

    /**
     * A finger tap on a view, then the frames drawn that a ripple button (its listener runs when its
     * animation ends in draw) needs, until done holds.
     */
    public static void tapAndDraw(View view, java.util.function.BooleanSupplier done) {
        // Down and up share downTime t, and the up's event time is t+40. Coordinates are the
        // view's centre in its own space, e.g. (100, 50) for a 200×100 view.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        drawUntil(view, done);
    }

    /** A finger pulling down the view from its top, then the frames drawn until done holds. */
    public static void pullDown(View view, java.util.function.BooleanSupplier done) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down at y=10, then 30 moves from y=20 to 600 in 20 px steps, each timed t+y, then up at
        // t+700: a 590 px drag straight down the middle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        drawUntil(view, done);
    }

    /** Draws the view frame after frame (view animations move on in draw) until done holds. */
    public static void drawUntil(View view, java.util.function.BooleanSupplier done) {
        // Sizes are at least 1, because a bitmap cannot be made with width or height 0, and a view
        // not yet laid out has 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        // At most 400 frames, each followed by one 50 ms looper turn, so up to 20 s of looper
        // time. It returns silently if done never holds, and the caller must check.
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
            // The view's attach info is null when the view is detached, and then no time is set;
            // reflection failure stops the test with an AssertionError.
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
}
