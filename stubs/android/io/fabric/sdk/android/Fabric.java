/*
 * Plain stand-in for io.fabric.sdk.android.Fabric (io.fabric.sdk.android:fabric), which is not
 * served here. It sends nothing anywhere; with() only keeps the context and kits in memory.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final Object[] kits;

    private Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
        }
        return singleton;
    }
}
