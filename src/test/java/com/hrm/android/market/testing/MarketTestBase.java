package com.hrm.android.market.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.daimajia.slider.library.SliderLayout;
import com.hrm.android.market.Utils.downloaderService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

/**
 * Starts the stand-in market server once per test JVM on 127.0.0.1 and points both generations of the
 * app at it through their settings: the program's {@code key-url} preference and ConstHelper's public
 * URL fields. The main looper is driven by hand until the server's answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = ServerPointedApp.class)
public abstract class MarketTestBase {

    private static MarketServer server;

    public static synchronized MarketServer server() {
        if (server == null) {
            server = MarketServer.start(0);
        }
        return server;
    }

    /**
     * The host's part for bound services: Robolectric records bindService calls, so the downloader
     * service's own binder is handed to whoever binds it.
     */
    @Before
    public void hostBindsTheDownloaderService() {
        Intent intent = new Intent(context(), downloaderService.class);
        IBinder binder = Robolectric.buildService(downloaderService.class, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), downloaderService.class), binder);
    }

    /** The activities of this test that are created and not yet destroyed. */
    static final List<Activity> openActivities = new ArrayList<>();

    /**
     * The host's part when a test ends, as when the app's process goes: the sliders of its screens
     * stop cycling and their windows are taken off the screen. Their timers, and the answers and
     * background tasks still on their way, would otherwise go on laying the screens out while the
     * next test's application is being set up.
     */
    @After
    public void closeTheOpenWindows() {
        for (Activity activity : openActivities) {
            View decor = activity.getWindow().getDecorView();
            stopSliders(decor);
            if (decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        openActivities.clear();
    }

    private static void stopSliders(View view) {
        if (view instanceof SliderLayout) {
            ((SliderLayout) view).stopAutoCycle();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stopSliders(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a turn, until the condition holds (network
     * answers arrive on other threads). It waits at least 60 s of real time, whatever the caller
     * asks, so that a busy machine does not fail a test.
     */
    protected static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 60000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * As on a slow network: with the server's answers held, opens a screen, waits until it has asked,
     * leaves it, then lets the answers arrive late.
     */
    protected static void answerAfterLeaving(Runnable open, BooleanSupplier asked, Runnable leave) {
        server().holdAnswers();
        try {
            open.run();
            idleUntil(asked, 10000);
            leave.run();
            idleFor(1000);
        } finally {
            server().releaseAnswers();
        }
        idleFor(1500);
    }

    /** Runs the main looper for a while, letting queued and delayed work (and network answers) run. */
    protected static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return textsIn(activity.getWindow().getDecorView());
    }

    /** The visible texts of one view tree, in layout order. */
    public static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first visible view under view (itself included) whose text is this text, or null. */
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

    /** The first view under root (itself included) that shows the text. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean showsText(Activity activity, String text) {
        for (String t : visibleTexts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
