/*
 * Adds memory-pressure handling to LocalCacheOld by shrinking the shared MemoryLruCache when the
 * system reports low memory.
 */
package com.hrm.android.market.core.cache;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LocalCacheNew extends LocalCacheOld implements ComponentCallbacks2 {

    private static MemoryLruCache memoryCache = null;

    public LocalCacheNew(MemoryLruCache cache) {
        super(cache);
        memoryCache = cache;
    }

    @Override
    public void onTrimMemory(int i) {
        // Levels at or above MODERATE empty the cache. Levels from BACKGROUND up to MODERATE halve
        // the current size. Lower levels leave the cache alone.
        if (i >= TRIM_MEMORY_MODERATE) {
            memoryCache.evictAll();
        } else if (i >= TRIM_MEMORY_BACKGROUND) {
            memoryCache.trimToSize(memoryCache.size() / 2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
        clear();
    }
}
