package com.hrm.android.market.testing;

import android.preference.PreferenceManager;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.ConstHelper;

/**
 * The app's own Application, with the host's part done first: the hidden {@code key-url} setting and
 * ConstHelper's URL fields point at the stand-in server before the app reads them.
 */
public class ServerPointedApp extends AvvalMarket {

    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key-url", MarketTestBase.server().programHost()).commit();
        MarketTestBase.server().pointNewApi(ConstHelper.class);
        super.onCreate();
    }
}
