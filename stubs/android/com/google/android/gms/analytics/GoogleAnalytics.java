/*
 * Plain stand-in for com.google.android.gms.analytics.GoogleAnalytics
 * (com.google.android.gms:play-services-analytics), which is not served here. It sends nothing
 * anywhere; the trackers it makes only keep what is set on them in memory.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker for a tracking id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * A tracker configured by an XML resource; the resource is not read.
     */
    public Tracker newTracker(int configResId) {
        // The tracker's id is null here, while the library reads ga_trackingId from that XML.
        return new Tracker(null);
    }
}
