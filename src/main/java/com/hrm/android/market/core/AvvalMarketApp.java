/*
 * Sets up process-wide services when the application starts and hands out shared Google Analytics
 * trackers. onCreate runs a fixed sequence. Crash reporting and leak watching come first. Then
 * preferences, local cache and locale are set up, followed by the REST command factory and account
 * state. The image cache, download utilities and the device header come last. Later steps rely on
 * earlier ones: the stored login is read only after AccountManager.init. Crash reports are also
 * sent through the ACRA annotation on the class, silently and as JSON, with a short list of device
 * fields.
 */
package com.hrm.android.market.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.DeviceManager;
import com.hrm.android.core.RequestManager;
import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.market.R;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import ir.mono.monolyticsdk.Monolyitcs;

import java.io.File;
import java.util.HashMap;

import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Annotation values must be compile-time constants, which is why Config.CRASH_REPORT_BASE_URL is
 * final while the other Config URLs are not. socketTimeout is in milliseconds, so 30000 is 30
 * seconds.
 */
@ReportsCrashes(formUri = Config.CRASH_REPORT_BASE_URL, mode = ReportingInteractionMode.SILENT, httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON, customReportContent = {
        ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.TOTAL_MEM_SIZE,
        ReportField.AVAILABLE_MEM_SIZE }, resToastText = R.string.crash_toast_text,
        buildConfigClass = ACRAConfiguration.class, socketTimeout = 30000)
public class AvvalMarketApp extends Application {

    public static final String MARKET_UPDATE_VERSION = "market-update-version";
    public static final String marketPackageId = "com.hrm.android.market";
    // Set once in onCreate and read through getRefWatcher. It holds RefWatcher.DISABLED when
    // installLeakCanary skips installation, so after onCreate it is never null.
    private RefWatcher refWatcher;
    // Filled lazily by getTracker, with one Tracker per TrackerName, and guarded by that method's
    // synchronized lock.
    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate(){
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        refWatcher = installLeakCanary();

        Iconify.with(new MaterialModule());
        SharePrefUtility.init( getApplicationContext());

        Monolyitcs.init(this, "YOUR_MONOLYTICS_APP_ID", "YOUR_MONOLYTICS_APP_SECRET");
        LocalCache.init(getApplicationContext());
        Utility.setLocale(getApplicationContext());
        AsyncRestCaller.setRestCommandFactory(RestCommandFactoryImpl.getInstance());
        // AccountManager must be initialized before getInstance().getLoginInfo() is read on the
        // next line.
        AccountManager.init(this);
        LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
        // A stored session is restored only when it has a user. A user without a token is still
        // restored, but AccountManagement's token is left untouched.
        if (loginInfo != null && loginInfo.getUser() != null) {
            if (loginInfo.getToken() != null) {
                AccountManagement.getInstance().setToken(loginInfo.getToken());
            }
            AccountManager.getInstance().setCurrentUserLoginDTO(loginInfo);
            AccountManager.getInstance().setCurrentUser(loginInfo.getUser());

        }
        initImageCache();
        DownloadUtils.init(getApplicationContext());
        DeviceManager.getInstance().setMobileAgentHeaderValue(Utility.makeMobileAgentHeader(getApplicationContext()));
    }

    protected RefWatcher installLeakCanary() {
        // Returns the disabled watcher when isInUnitTests reports true, so callers of
        // getRefWatcher always get a usable value.
        return !isInUnitTests()? LeakCanary.install(this):RefWatcher.DISABLED;
    }
    // Reaches the watcher through the application context, so any Context of this process works.
    // The cast assumes the application class is AvvalMarketApp.
    public static RefWatcher getRefWatcher(Context context) {
        AvvalMarketApp application = (AvvalMarketApp) context.getApplicationContext();
        return application.refWatcher;
    }

    // Returns true as written, so installLeakCanary yields RefWatcher.DISABLED unless a subclass
    // overrides this method.
    protected boolean isInUnitTests() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-applies the app locale on every configuration change, for example rotation or a
        // system language switch.
        Utility.setLocale(getApplicationContext());
    }

    // Prepares RequestManager before the image cache. It then picks disk caching when getCacheDir
    // returns a directory and memory caching when it returns null.
    private void initImageCache() {

        RequestManager.init(this);
        File cacheDir = getCacheDir();
        /**
         * Defining cache Type
         * wether In Memory Cache or Disk Caching
         */
        ImageCacheManager.CacheType type = cacheDir != null ? ImageCacheManager.CacheType.DISK
                : ImageCacheManager.CacheType.MEMORY;
        // The package code path is passed here rather than cacheDir, which only decides the cache
        // type. Sizes come from Config: 1024*1024*50 = 52,428,800 bytes, stored as PNG at quality
        // 100.
        ImageCacheManager.getInstance().init(this, this.getPackageCodePath(),
                Config.DISK_IMAGECACHE_SIZE, Config.DISK_IMAGECACHE_COMPRESS_FORMAT,
                Config.DISK_IMAGECACHE_QUALITY, type);

    }
    // Returns the same Tracker for repeated calls with one TrackerName and creates it on first
    // use. It is synchronized so that concurrent first calls cannot each build and store a
    // tracker.
    synchronized public Tracker getTracker(TrackerName trackerId) {

            if(!trackers.containsKey(trackerId)) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                Tracker t = null;
                // APP_TRACKER is built from a tracking id string and GLOBAL_TRACKER from the
                // global_tracker XML config. Any other name falls through to the ecommerce_tracker
                // config.
                if(trackerId == TrackerName.APP_TRACKER)
                    t = analytics.newTracker("YOUR_GA_TRACKING_ID");

                else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                    t = analytics.newTracker(R.xml.global_tracker);
                } else {
                    t = analytics.newTracker(R.xml.ecommerce_tracker);
                }
                trackers.put(trackerId, t);
            }

            return trackers.get(trackerId);
        }
}
