/*
 * Part of the small working replacement for the Pump download library (not served here).
 */
package com.huxq17.download.utils;

import android.content.Context;

import java.io.File;

public class Util {

    /**
     * The "pump" folder in the app's external cache, or in its internal cache when there is no
     * external storage; it is made if missing.
     */
    public static String getPumpCachePath(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File pumpDir = new File(cacheDir, "pump");
        pumpDir.mkdirs();
        return pumpDir.getAbsolutePath();
    }
}
