/*
 * Plain stand-in for ir.mono.monolyticsdk.Monolyitcs (the Monolytics analytics SDK; the class name
 * is spelt as the SDK spells it), which is not served here. It sends nothing anywhere; init() only
 * keeps the app id in memory.
 */
package ir.mono.monolyticsdk;

import android.content.Context;

public class Monolyitcs {

    private static String appId;

    public static void init(Context context, String appId, String appSecret) {
        Monolyitcs.appId = appId;
    }
}
