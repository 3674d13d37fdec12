package com.hrm.android.market.core.cache;

import android.content.Context;
import android.os.Build;

/**
 * All applications operations on LocalCache
 */
public class LocalCache {

    private LocalCache() {
    }

    /**
     * Null until init runs, so every static method here throws before that.
     */
    private static LocalCacheOld delegate;

    /**
     * Must be called before any other LocalCache method.
     *
     * @param context Used to calculate how much memory above minimum
     *                should the LocalCache consume
     */
    public static void init(Context context) {
        MemoryLruCache cache = new MemoryLruCache(context);
        // API 14 and up gets the variant that also implements ComponentCallbacks2 for trim
        // callbacks.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            LocalCacheNew newCache = new LocalCacheNew(cache);
            context.registerComponentCallbacks(newCache);
            delegate = newCache;
        } else {
            delegate = new LocalCacheOld(cache);
        }
    }

    /**
     * The cast to T is unchecked, so a wrong T fails with ClassCastException at the caller.
     */
    public static <T> T get(String key) {
        return delegate.get(key);
    }

    public static <T> void put(String key, T value) {
        delegate.put(key, value);
    }

    public static <T> T remove(String key) {
        return delegate.remove(key);
    }

    public static <T> boolean containsKey(String key) {
        return delegate.containsKey(key);
    }

    /**
     * Removes all items from the cache.
     */
    public static void clear() {
        delegate.clear();
    }

    /**
     * Trims the cache down to the given size.
     */
    public static void trimToSize(int maxSize) {
        delegate.trimToSize(maxSize);
    }

    public static int getSize() {
        return delegate.getSize();
    }
}
