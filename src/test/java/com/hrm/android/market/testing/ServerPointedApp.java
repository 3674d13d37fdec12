package com.hrm.android.market.testing;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.preference.PreferenceManager;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.ConstHelper;

import org.robolectric.Robolectric;

/**
 * The app's own Application, with the host's part done first: the hidden {@code key-url} setting and
 * ConstHelper's URL fields point at the stand-in server before the app reads them, and the JVM
 * names itself as Android's runtime so that Retrofit hands its answers to the main thread, as it
 * does on a device.
 */
public class ServerPointedApp extends AvvalMarket {

    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        createManifestProviders();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key-url", MarketTestBase.server().programHost()).commit();
        MarketTestBase.server().pointNewApi(ConstHelper.class);
        super.onCreate();
    }

    /** As the system does before Application.onCreate, creates the providers the manifest declares. */
    @SuppressWarnings("unchecked")
    private void createManifestProviders() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
