/*
 * Wraps one MemoryLruCache in static methods. The constructor sets the static field, so every call
 * goes to the cache of the most recently built instance, and any call made before construction
 * throws NullPointerException.
 */
package com.hrm.android.market.core.cache;

import android.util.Log;

public class LocalCacheOld {
    private static MemoryLruCache memoryCache = null;
    private static int sequence = 0;

    public static <T> T get(String key) {
        // The cast is unchecked, so a value of another type throws ClassCastException where the
        // caller assigns it.
        return (T) memoryCache.get(key);
    }

    public LocalCacheOld(MemoryLruCache cache) {
        memoryCache = cache;
    }

    public static <T> void put(String key, T value) {
        Log.v("LocalCache > put: ", "key; " + key);
        memoryCache.put(key, value);
    }

    public static <T> T remove(String key) {
        return (T) memoryCache.remove(key);
    }

    public static <T> boolean containsKey(String key) {
        // LruCache never stores null values, so null here means the key is absent.
        boolean value = memoryCache.get(key) != null;
        return value;
    }

    public static void clear() {
        memoryCache.evictAll();
        Log.v("LocalCache > clear: ", "all items cleared ");
    }

    public static void trimToSize(int maxSize) {
        memoryCache.trimToSize(maxSize);
        Log.v("LocalCache > trimToSize: ", "to maxSize cleared ");
    }

    public static int getSize() {
        return memoryCache.size();
    }
}
