/*
 * Loads typefaces from the app's assets and keeps one instance per font name in a static map that
 * every caller shares. Access to the map is guarded by locking on the map itself.
 */
package app.haptic;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class FontCache {
    private static final SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    public static Typeface getTypeface(Context context, String fontName) {
        synchronized (typefaceCache) {
            // A name seen before returns the stored Typeface. Otherwise a name such as "Roboto" is
            // read from fonts/Roboto.otf and stored, so later calls skip asset loading. If
            // createFromAsset throws, nothing is stored and the next call tries again.
            if (!typefaceCache.containsKey(fontName)) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                        String.format("fonts/%s.otf", fontName));
                typefaceCache.put(fontName, typeface);
                return typeface;
            } else {
                return typefaceCache.get(fontName);
            }
        }
    }
}
