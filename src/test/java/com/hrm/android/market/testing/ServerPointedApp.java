package com.hrm.android.market.testing;

import android.preference.PreferenceManager;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.ConstHelper;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app's own Application, with the host's part done first: the hidden {@code key-url} setting and
 * ConstHelper's URL fields point at the stand-in server before the app reads them.
 */
public class ServerPointedApp extends AvvalMarket {

    @Override
    public void onCreate() {
        // On a device Retrofit answers on the main thread; it picks that platform by java.vm.name,
        // so the host names itself while Retrofit's Platform class loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key-url", MarketTestBase.server().programHost()).commit();
        MarketTestBase.server().pointNewApi(ConstHelper.class);
        // A device creates the manifest's providers before the app runs; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.hrm.android.market.com.squareup.picasso");
        super.onCreate();
    }
}
