/*
 * Plain stand-in for com.google.android.gms.analytics.HitBuilders
 * (com.google.android.gms:play-services-analytics), which is not served here. It sends nothing
 * anywhere; build() only makes the parameter map of a screen-view hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
