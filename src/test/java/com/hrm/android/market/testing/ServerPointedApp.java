/*
 * Runs the app's Application under test, with setup steps done before AvvalMarket.onCreate. First
 * Retrofit's platform choice is fixed by loading its class under a Dalvik VM name. Then the
 * manifest providers are created, state left over in statics from earlier tests is cleared, and
 * the server address is written where the app reads it. A lifecycle callback keeps
 * MarketTestBase.openActivities in step with the live activities, and super.onCreate runs last so
 * it sees all of this.
 */
package com.hrm.android.market.testing;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.hrm.android.core.RequestManager;
import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.ConstHelper;

import org.robolectric.Robolectric;

/**
 * The app's own Application, with the host's part done first: the hidden {@code key-url} setting and
 * ConstHelper's URL fields point at the stand-in server before the app reads them, Retrofit hands
 * its answers to the main thread as it does on a device, and the manifest's providers exist. The
 * created activities are noted, so that the end of a test can close their windows.
 */
public class ServerPointedApp extends AvvalMarket {

    @Override
    public void onCreate() {
        // On a device Retrofit answers on the main thread; it picks that platform by java.vm.name,
        // so the host names itself while Retrofit's Platform class loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName initializes the class, so its static platform choice runs now under
            // the Dalvik name. That choice stays after the property is restored.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so the rest of the run sees the host's own VM name even if
            // loading fails.
            System.setProperty("java.vm.name", vm);
        }
        // Done before super.onCreate, in the order the system uses, so the app's start can already
        // reach the providers.
        createManifestProviders();
        // Each test is a new start of the app; a new process would hold no token from an earlier one,
        // nor get the answers to an earlier test's requests.
        AccountManagement.getInstance().setToken(null);
        try {
            // A filter that accepts every request cancels everything queued by an earlier test.
            // The IllegalStateException caught below is how getRequestQueue reports that no queue
            // exists yet, and then there is nothing to cancel.
            RequestManager.getRequestQueue().cancelAll(request -> true);
        } catch (IllegalStateException firstStart) {
            // no queue yet
        }
        // commit writes before it returns, so the value is in place when super.onCreate runs.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key-url", MarketTestBase.server().programHost()).commit();
        MarketTestBase.server().pointNewApi(ConstHelper.class);
        // Registered before super.onCreate, so activities the app starts during its own start are
        // recorded too. Destroyed ones are removed, so the list holds only live activities.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { MarketTestBase.openActivities.add(activity); }
            @Override public void onActivityDestroyed(Activity activity) { MarketTestBase.openActivities.remove(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
        super.onCreate();
    }

    /** As the system does before Application.onCreate, creates the providers the manifest declares. */
    @SuppressWarnings("unchecked")
    private void createManifestProviders() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // Each provider class is loaded by the name the manifest gives. A declared class that
            // cannot be found fails the app start through the IllegalStateException below.
            for (ProviderInfo info : providers) {
                // Created with its ProviderInfo, so it is attached under the authority the
                // manifest declares.
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
