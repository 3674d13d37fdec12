/*
 * Plain stand-in for com.google.android.gms.analytics.Tracker
 * (com.google.android.gms:play-services-analytics), which is not served here. It sends nothing
 * anywhere: send() drops the hit, the settings stay in memory.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    /**
     * The library's Tracker queues the hit, with its screen name, for dispatch.
     */
    public void send(Map<String, String> params) {
    }
}
