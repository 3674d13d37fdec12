/*
 * Extends MarketTestBase with a signed-in start of MainActivity. startSignedIn signs the phone in
 * by calling the server directly through post, and writes the returned user id and token into
 * AvvalMarket.appManager and the login flag into login_shared. It then binds downloaderService by
 * hand and drives SplashActivity until the splash starts MainActivity, which is built from that
 * intent. Two @Before methods use reflection to empty static caches of FileProvider and
 * DownloadEngine before each test. The other helpers install packages on the shadow package
 * manager, build links, tap texts and read server answers for subclasses.
 */
package com.hrm.android.market.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Activity.SplashActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Utils.downloaderService;
import com.huxq17.download.core.DownloadEngine;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/**
 * The newer start with a signed-in user: the phone is signed in on the stand-in server as the SMS
 * login does (its own code), the session is kept in the app's own store the way
 * CodeVerificationFragment keeps it, then SplashActivity routes to MainActivity. The host's part:
 * MainActivity's bind to downloaderService gets that service's binder, as a device would give it.
 */
public abstract class SignedInNewerTestBase extends MarketTestBase {

    /**
     * The service startSignedIn created and bound; null until startSignedIn runs.
     */
    protected downloaderService service;

    /**
     * FileProvider keeps the folders it resolved in a static cache; a device has one set of
     * folders, but each test here gets new ones, so the cache starts empty for each test.
     */
    @Before
    public void forgetFileProviderFolders() throws ReflectiveOperationException {
        // Read by its private name; if the library has no such field, NoSuchFieldException fails
        // every test of the subclass.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The download library's state lives as long as the process; each test here is a new start of
     * the app, so the downloads and listeners of an earlier test are dropped.
     */
    @Before
    public void forgetEarlierDownloads() throws ReflectiveOperationException {
        // Both fields are static, read with a null target. A map is cleared as a map; anything
        // else is cast to a Collection, so a field of another type fails with ClassCastException.
        for (String name : new String[] {"downloads", "listeners"}) {
            Field field = DownloadEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((java.util.Collection<?>) value).clear();
            }
        }
    }

    /** Signs the phone in (a new number registers), stores the session, starts the splash with the intent. */
    protected MainActivity startSignedIn(String phone, Intent launch) {
        // The body is built by concatenation, so the phone must hold no quote or backslash. login
        // comes before confirm, as in the SMS flow, and confirm carries the code smsCodeFor gives
        // for the phone.
        post("api/v2/auth/login", "{\"tel\":\"" + phone + "\"}");
        JsonObject data = post("api/v2/auth/confirm", "{\"tel\":\"" + phone + "\",\"confirmationCode\":\""
                + server().smsCodeFor(phone) + "\"}").getAsJsonObject("data");
        AvvalMarket.appManager.setPhoneNumber(phone);
        // data.user.id and data.token must be in the answer; a missing one gives a
        // NullPointerException here or on the next line.
        AvvalMarket.appManager.setUserId(data.getAsJsonObject("user").get("id").getAsString());
        AvvalMarket.appManager.setToken(data.get("token").getAsString());
        // commit writes before it returns, so the flag is set before the splash is built.
        context().getSharedPreferences("login_shared", Context.MODE_PRIVATE).edit().putBoolean("login_key", true).commit();

        service = Robolectric.buildService(downloaderService.class).create().get();
        // Makes a bindService to downloaderService get this service's binder, since Robolectric
        // does not connect to the service on its own.
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), downloaderService.class), service.onBind(null));

        // With no launch intent, the splash starts with Robolectric's default intent.
        SplashActivity splash = (launch == null ? Robolectric.buildActivity(SplashActivity.class)
                : Robolectric.buildActivity(SplashActivity.class, launch)).setup().get();
        Intent[] toMain = new Intent[1];
        // The splash may ask for a permission first; the screen it routes to comes after.
        idleUntil(() -> {
            Intent next;
            // Every poll empties the queue and keeps only a MainActivity intent; other started
            // screens, such as a permission request, are dropped. Once found, toMain[0] stays set
            // even as later intents are drained.
            while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    toMain[0] = next;
                }
            }
            return toMain[0] != null;
        }, 20000);
        // MainActivity is built from the splash's own intent, so whatever the splash put in it
        // reaches the screen.
        return Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
    }

    /** The package is installed on the device with this version and a launcher activity. */
    protected void install(String packageId, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageId;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageId;
        PackageManager pm = context().getPackageManager();
        shadowOf(pm).installPackage(info);
        // The launcher component is the package name plus ".Main"; for example, com.example.notes
        // gets com.example.notes.Main.
        ComponentName launcher = new ComponentName(packageId, packageId + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With MAIN and LAUNCHER on the filter, queries for launcher activities find the package.
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    /** The launcher's intent for a link into the market's site (the splash forwards it as a deep link). */
    protected static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Taps the first visible text equal to text: the click goes to the nearest clickable view around it. */
    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** The same, for a text inside the view. */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no visible text " + text);
        }
        // There is no stop at the root: the walk relies on some ancestor having a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The stand-in server's JSON answer to a GET of the path (what the app would be told). */
    protected static JsonObject get(String path) {
        // The \A delimiter makes the Scanner return the whole body as one token. An empty body
        // throws NoSuchElementException, and an HTTP error throws IOException from openStream,
        // which becomes an AssertionError.
        try (InputStream in = new URL(server().baseUrl() + "/" + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // the device the app names in its login (HeaderInitiator.setHeader)
            c.setRequestProperty("device-id", AvvalMarket.appManager.getDeviceId());
            // The body is written and closed before the answer is read. An error status makes
            // getInputStream throw an IOException, which becomes an AssertionError.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
