/*
 * Keeps Volley bitmaps in memory in an LRU map keyed by URL. Sizes are measured in kilobytes so
 * they match the limit from getDefaultLruCacheSize.
 */
package com.hrm.android.market.core.cache;

import android.graphics.Bitmap;
import androidx.collection.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

public class ImageLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {


    public static int getDefaultLruCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Takes one eighth of the heap limit in KB. For example, a 256 MB limit gives 262144 / 8 =
        // 32768 KB.
        final int cacheSize = maxMemory / 8;

        return cacheSize;
    }

    public ImageLruCache() {
        this(getDefaultLruCacheSize());
    }

    public ImageLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Uses integer division, so a 100 by 100 ARGB_8888 bitmap counts as 400 * 100 / 1024 = 39
        // KB.
        return value.getRowBytes() * value.getHeight() / 1024; // Returns size in kilobytes.
    }

    @Override
    public Bitmap getBitmap(String url) {
        Log.i("imgCache getBitmap", url);
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Log.i("imgCache putBitmap", url);
        put(url, bitmap);
    }

}
