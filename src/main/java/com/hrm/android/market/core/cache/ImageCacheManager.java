/*
 * Builds one shared ImageLoader over a cache chosen at init time. getInstance lazily creates the
 * single manager under a class lock. init picks the cache from CacheType and wraps it, together
 * with RequestManager's request queue, in a new ImageLoader. getImageLoader then hands that loader
 * out.
 */
package com.hrm.android.market.core.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.hrm.android.core.RequestManager;

/**
 * The app's Volley ImageLoader and the image cache behind it: on disk (DiskLruImageCache in the
 * cache folder) or in memory (ImageLruCache, one eighth of the heap). init runs once at start-up,
 * after RequestManager.init.
 */
public class ImageCacheManager {

    public enum CacheType {
        DISK,
        MEMORY
    }

    private static ImageCacheManager instance;

    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;

    private ImageCacheManager() {
    }

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * @param uniqueName     sub-folder of the cache folder for the disk cache
     * @param cacheSize      disk cache size in bytes
     * @param compressFormat format the disk cache stores bitmaps in
     * @param quality        compression quality of the disk cache
     */
    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat,
                     int quality, CacheType type) {
        switch (type) {
            case DISK:
                imageCache = new DiskLruImageCache(context, uniqueName, cacheSize, compressFormat, quality);
                break;
            case MEMORY:
            // Any type other than DISK, MEMORY included, gets the in-memory cache, and the name,
            // size, format and quality arguments then go unused.
            default:
                imageCache = new ImageLruCache();
                break;
        }
        // Calling init again replaces both the cache and the loader, and loaders handed out
        // earlier keep the old cache.
        imageLoader = new ImageLoader(RequestManager.getRequestQueue(), imageCache);
    }

    /**
     * Null until init has run.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
