package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import support.collection.KeyValueCache;

public final class zak extends KeyValueCache<Object, Drawable> {
    public zak() {
        // Caps the cache at 10 entries keyed by any object, each holding a Drawable.
        super(10);
    }
}
