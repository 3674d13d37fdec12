/*
 * Every method goes through getPreferences, which returns the cached instance or null with a
 * warning. When it is null, the savers drop the write and the getters return their default. Saves
 * use apply, so the disk write happens later but the next read in this process already sees the
 * value. Every typed getter catches ClassCastException in the same way. The bookmark helpers
 * change only the key.
 */
package com.hrm.android.market.core.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Static access to the app's default SharedPreferences, the same file the settings screen writes,
 * so a setting key such as "key-url" or the update-notification key reads the same value here.
 * init(Context) must run first (the application does it in onCreate); before that every getter
 * returns its default and every save is dropped.
 */
public class SharePrefUtility {

    private static final String TAG = "SharePrefUtility";

    /**
     * Static and shared by the whole process; null until init.
     */
    private static SharedPreferences preferences;

    private SharePrefUtility() {
    }

    /**
     * Keeps the application context's default preferences; later calls replace them.
     */
    public static void init(Context context) {
        // The application context is kept so that this static field never holds on to an Activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            Log.w(TAG, "used before init(Context)");
        }
        return preferences;
    }

    public static void SaveConfig(String key, String value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putString(key, value).apply();
        }
    }

    /**
     * A value stored under the key with another type reads as the default.
     */
    public static String getConfig(String key, String defaultValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        try {
            // A null default returns null when the key is absent.
            return pref.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getConfigBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        try {
            // A key written by SaveConfig and read here throws ClassCastException and gives the
            // default.
            return pref.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void SaveConfigInt(String key, int value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putInt(key, value).apply();
        }
    }

    public static int getConfigInt(String key, int defaultValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        try {
            // Int and long are separate stored types: a value saved with SaveConfigLong and read
            // here gives the default.
            return pref.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void SaveConfigLong(String key, long value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putLong(key, value).apply();
        }
    }

    public static long getConfigLong(String key, long defaultValue) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return defaultValue;
        }
        try {
            // Likewise, a value saved with SaveConfigInt and read here gives the default and not
            // the int widened.
            return pref.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Bookmarks are kept per user: the value goes under the key joined with the user name, so
     * "bookmarks" of "guest" and of a signed-in user are separate lists.
     */
    public static void SaveConfigBookMark(String key, String value, String userName) {
        SaveConfig(getBookMarkKey(key, userName), value);
    }

    public static String getConfigBookMark(String key, String defaultValue, String userName) {
        return getConfig(getBookMarkKey(key, userName), defaultValue);
    }

    private static String getBookMarkKey(String key, String userName) {
        // "bookmarks" with "guest" gives "bookmarks_guest"; a null userName gives
        // "bookmarks_null".
        return key + "_" + userName;
    }

    /**
     * Removes the key, so the next read gives the caller's default.
     */
    public static void clearPref(String key) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            // The removal is applied like the saves, so the next read in this process already gets
            // the default.
            pref.edit().remove(key).apply();
        }
    }
}
