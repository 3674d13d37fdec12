/*
 * Stores Volley bitmaps on disk in a DiskLruCache kept in a subfolder of the app cache directory.
 * The constructor opens the cache once. putBitmap compresses a bitmap into an edit of the single
 * value slot and commits it, while getBitmap and containsKey read a snapshot of that slot. Each
 * public key passes through hashKey first, so callers use their own string keys and never see the
 * on-disk names.
 */
package com.hrm.android.market.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache implements ImageLoader.ImageCache {

    private DiskLruCache cache;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 70;
    private static int bufferSize = 8 * 1024;

    /**
     * Opens with app version 1 and one value per entry, with size as the byte limit. If opening
     * fails, the cache field stays null and format and quality keep their defaults of JPEG and 70,
     * since those assignments come after open. The get, put and contains methods then do nothing.
     */
    public DiskLruImageCache(Context ctx, String subFolder, int size,
                             Bitmap.CompressFormat format, int quality) {
        try {
            final File diskCacheDir = getCacheFile(ctx, subFolder);
            cache = DiskLruCache.open(diskCacheDir, 1, 1, size);
            this.format = format;
            this.quality = quality;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBitmap(Bitmap bitmap,
                                DiskLruCache.Editor editor) throws IOException {

        OutputStream out = null;

        try {
            // Value index 0 is the only slot, matching the value count of 1 given to open.
            out = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
            return bitmap.compress(format, quality, out);
        } finally {
            if (out != null) out.close();
        }

    }

    private File getCacheFile(Context context, String cacheFileName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + cacheFileName);
    }

    @Override
    public void putBitmap(String key, Bitmap data) {

        DiskLruCache.Editor edit = null;

        try {
            if (cache == null) return;
            // edit returns null while another edit of the same entry is in progress, and in that
            // case the bitmap is dropped.
            edit = cache.edit(hashKey(key));
            if (edit == null) return;

            // A false result from compress aborts the edit, so no partial entry is left behind.
            if (writeBitmap(data, edit)) {
                cache.flush();
                edit.commit();
            } else {
                edit.abort();
            }

        } catch (IOException e) {
            if (edit != null) {
                try {
                    edit.abort();
                } catch (IOException ignored) {
                    // nothing
                }
            }
        }

    }

    @Override
    public Bitmap getBitmap(String key) {

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;

        try {
            if (cache == null) {
                return null;
            }
            snapshot = cache.get(hashKey(key));
            if (snapshot == null) {
                return null;
            }

            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, bufferSize);
                // decodeStream returns null for data it cannot decode, so a bad entry reads as a
                // miss.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The snapshot is closed only after decoding has finished reading its stream.
            if (snapshot != null) snapshot.close();
        }

        return bitmap;
    }

    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;

        try {
            if (cache == null) {
                return false;
            }
            snapshot = cache.get(hashKey(key));
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contained;
    }

    public void clearCache() {
        try {
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getCacheFolder() {
        return cache.getDirectory();
    }

    private String hashKey(String key) {
        // Two keys with the same hashCode map to the same entry, and the last put wins.
        return String.valueOf(key.hashCode());
    }

}
