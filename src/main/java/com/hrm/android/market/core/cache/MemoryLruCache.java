/*
 * Holds arbitrary objects in an LRU map whose limit comes from the device memory class.
 * getCacheSize sets the limit at construction. The constructor also stores the context in a static
 * field, which getMemoryClassSize reads.
 */
package com.hrm.android.market.core.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import androidx.collection.LruCache;
import android.util.Log;

public class MemoryLruCache extends LruCache<String, Object> {
    final private static int mByte = 1024 * 1024;
    final private static int defaultMegabyte = 8;

    private static Context context;

    // Dies ist die Konstruktor Methode
    public MemoryLruCache(Context ctx) {
        super(getCacheSize(ctx));
        context = ctx;
    }

    @Override
    protected int sizeOf(String key, Object value) {
        // The base sizeOf counts each entry as 1, so the limit from getCacheSize caps the number
        // of entries.
        return super.sizeOf(key, value);
    }

    public static int getMemoryClassSize() {
        // Reads the static context, which is set only after a MemoryLruCache has been constructed.
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        return memClass;
    }

    public static int getCacheSize(Context ctx) {
        final int memClass = ((ActivityManager) ctx.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        Log.v("getCacheSize > getMemoryClass: ", "" + memClass);
        // Takes an eighth of the memory class in bytes. A memory class of 64 gives 64 * 1048576 /
        // 8 = 8388608.
        int calculated = memClass * mByte / defaultMegabyte;
        Log.v("getCacheSize > calculated cacheSize for device: ", "" + calculated);
        return calculated;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getSafeMemoryCacheSize(Context ctx) {

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        final boolean largeHeap = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

        final int memoryClass = am.getMemoryClass();
        final int largeHeapClass;

        // Uses the large memory class only when the app requests a large heap, and the normal one
        // otherwise.
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            largeHeapClass = am.getLargeMemoryClass();
        } else {
            largeHeapClass = memoryClass;
        }

        final int cacheSize = (int) ((largeHeapClass * 1024 * 1024) * 0.0F);
        return cacheSize;
    }
}
