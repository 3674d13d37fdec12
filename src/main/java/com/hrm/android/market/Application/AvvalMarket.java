/*
 * Gives the rest of the app process-wide statics that are filled once, in onCreate, after the base
 * class's own start-up has run. The two nested stores each wrap one private SharedPreferences
 * file: AppManager holds session and playback state, and AppPreferences holds push and
 * install-report state. Every getter reads with a fixed default, and every setter writes through
 * apply. apply updates the in-memory copy at once and writes the file in the background, so a read
 * right after a write sees the new value. All statics are null until onCreate has run.
 */
package com.hrm.android.market.Application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import com.hrm.android.market.core.AvvalMarketApp;

import java.util.UUID;

/**
 * The one Application of the app: the program's start-up runs in AvvalMarketApp.onCreate, and this
 * class adds the process-wide statics the newer screens read (context, current activity, fragment
 * managers, main-thread handler and the two stores).
 */
public class AvvalMarket extends AvvalMarketApp {

    /**
     * The application context, not an Activity, so keeping it in a static field holds no screen
     * alive.
     */
    public static Context appContext;
    /**
     * The same object as appContext; the two names point to one context.
     */
    public static Context context;
    /**
     * Set by every newer Activity in onResume, so it is the last resumed one, not necessarily a
     * visible one.
     */
    public static Activity currentActivity;
    public static FragmentManager appRouter;
    public static FragmentManager fragmentManager;
    /**
     * Bound to the main looper, so a Runnable posted from any thread runs on the UI thread.
     */
    public static Handler handler;
    public static AppManager appManager;
    public static AppPreferences appPreferences;

    @Override
    public void onCreate() {
        // Runs first, so any code in the base start-up that reads these statics still sees null.
        super.onCreate();
        appContext = getApplicationContext();
        context = appContext;
        // The main looper is named explicitly, so the handler does not depend on which thread's
        // looper is current.
        handler = new Handler(Looper.getMainLooper());
        // Both stores get the application context, so the preference files they open are not tied
        // to any Activity's lifetime.
        appManager = new AppManager(appContext);
        appPreferences = new AppPreferences(appContext);
    }

    /**
     * Returns null if called before onCreate has set the field.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Session and user state: device id, login phone, user id and token, the last rate, the
     * update-queue flags and the player's resume point. Kept in the private "app_manager"
     * preferences, so it survives a restart.
     */
    public static class AppManager {
        private static final String PREFS_NAME = "app_manager";
        private static final String KEY_DEVICE_ID = "device_id";
        private static final String KEY_PHONE_NUMBER = "phone_number";
        private static final String KEY_USER_ID = "user_id";
        private static final String KEY_TOKEN = "token";
        private static final String KEY_RATE = "rate";
        private static final String KEY_DOWNLOADING_UPDATES = "downloading_updates";
        private static final String KEY_UPDATES_PAGE_OPEN = "updates_page_open";
        private static final String KEY_LAST_VIDEO_SLUG = "last_video_slug";
        private static final String KEY_FULLSCREEN = "fullscreen";
        private static final String KEY_LAST_POSITION = "last_position";

        /**
         * Kept only for the content resolver that getDeviceId needs to read ANDROID_ID.
         */
        private final Context context;
        private final SharedPreferences preferences;

        public AppManager(Context context) {
            this.context = context;
            // MODE_PRIVATE keeps the file to this app, and the same name gives back the same
            // shared instance on every call in the process.
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Made once, from ANDROID_ID or else a random UUID, and then kept, so it stays the same
         * for this install.
         */
        public String getDeviceId() {
            // On the first call nothing is stored, so ANDROID_ID is read. If it is null or empty,
            // a random UUID is used instead, and either way the value is saved. Later calls return
            // the saved value and never read Settings again.
            String deviceId = preferences.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceId == null || deviceId.isEmpty()) {
                    deviceId = UUID.randomUUID().toString();
                }
                // apply updates the in-memory map at once, so a second call made before the disk
                // write ends already finds the id and does not make another.
                preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
            return deviceId;
        }

        public String getPhoneNumber() {
            // "" when no number has been saved yet.
            return preferences.getString(KEY_PHONE_NUMBER, "");
        }

        public void setPhoneNumber(String phoneNumber) {
            preferences.edit().putString(KEY_PHONE_NUMBER, phoneNumber).apply();
        }

        // The number the login code was asked for is the one stored by setPhoneNumber.
        public String getUserTel() {
            return getPhoneNumber();
        }

        // "0" until login, because callers parse it with Long.parseLong.
        public String getUserId() {
            return preferences.getString(KEY_USER_ID, "0");
        }

        public void setUserId(String userId) {
            preferences.edit().putString(KEY_USER_ID, userId).apply();
        }

        public String getUserToken() {
            // null until setToken has been called, which tells a missing token apart from an empty
            // one.
            return preferences.getString(KEY_TOKEN, null);
        }

        public void setToken(String token) {
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }

        // "0" until a rate is sent, because callers parse it with Float.parseFloat.
        public String getRate() {
            return preferences.getString(KEY_RATE, "0");
        }

        public void setRate(String rate) {
            preferences.edit().putString(KEY_RATE, rate).apply();
        }

        public boolean isDownloadingUpdates() {
            // false until set; because it is kept in preferences, a true left by an earlier run is
            // still true after a restart.
            return preferences.getBoolean(KEY_DOWNLOADING_UPDATES, false);
        }

        public void setDownloadingUpdates(boolean downloading) {
            preferences.edit().putBoolean(KEY_DOWNLOADING_UPDATES, downloading).apply();
        }

        public void setUpdatesPageOpen(boolean open) {
            preferences.edit().putBoolean(KEY_UPDATES_PAGE_OPEN, open).apply();
        }

        public String getLastVideoSlug() {
            // null until a slug has been saved.
            return preferences.getString(KEY_LAST_VIDEO_SLUG, null);
        }

        public void setLastVideoSlug(String slug) {
            preferences.edit().putString(KEY_LAST_VIDEO_SLUG, slug).apply();
        }

        public boolean isFullscreen() {
            // false when nothing has been saved.
            return preferences.getBoolean(KEY_FULLSCREEN, false);
        }

        public void setFullscreen(boolean fullscreen) {
            preferences.edit().putBoolean(KEY_FULLSCREEN, fullscreen).apply();
        }

        // Playback position in milliseconds; 0 means start from the beginning.
        public long getLastPosition() {
            return preferences.getLong(KEY_LAST_POSITION, 0L);
        }

        public void setLastPosition(long positionMs) {
            // Stored as a long, so positions past Integer.MAX_VALUE milliseconds (2147483647 ms,
            // about 24.8 days) are kept whole.
            preferences.edit().putLong(KEY_LAST_POSITION, positionMs).apply();
        }
    }

    /**
     * Push and install-report settings, kept in the private "app_preferences" preferences.
     */
    public static class AppPreferences {
        private static final String PREFS_NAME = "app_preferences";
        private static final String KEY_PUSH_TOKEN = "push_token";
        private static final String KEY_INSTALL_REPORT_PENDING = "install_report_pending";
        private static final String KEY_ONE_SIGNAL_ID = "one_signal_id";

        /**
         * Opened once in the constructor; every getter and setter uses this same instance.
         */
        private final SharedPreferences preferences;

        public AppPreferences(Context context) {
            // A file separate from AppManager's "app_manager" one, so equal key names in the two
            // stores never collide.
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public String getPushToken() {
            // "" when no token has been saved.
            return preferences.getString(KEY_PUSH_TOKEN, "");
        }

        public void setPushToken(String token) {
            preferences.edit().putString(KEY_PUSH_TOKEN, token).apply();
        }

        // True until the first report is sent, so the install is reported once, on first launch.
        public boolean isInstallReportPending() {
            return preferences.getBoolean(KEY_INSTALL_REPORT_PENDING, true);
        }

        public void setInstallReportPending(boolean pending) {
            // Once false is written, isInstallReportPending returns false on every later launch,
            // because its default of true applies only while the key is absent.
            preferences.edit().putBoolean(KEY_INSTALL_REPORT_PENDING, pending).apply();
        }

        public void setOneSignalId(String id) {
            preferences.edit().putString(KEY_ONE_SIGNAL_ID, id).apply();
        }
    }
}
