/*
 * Read-only data for one home banner, filled from the server's JSON. The getters return the fields
 * as they are. The nested Image holds the fetch path of each picture, which the caller has to join
 * with the host.
 */
package com.hrm.android.market.home.model;

import com.hrm.android.market.app.App;

import java.util.List;

/**
 * A banner on the home screen: a slide ("SLIDE") or an advert ("ANDROID_ADV", laid out "SINGLE"
 * or "MULTI"), with its images and the link or app it opens.
 */
public class MarketingItem {

    private String _id;
    private String type;
    private String status;
    private String link;
    private String text;
    private App app;
    /**
     * The getter hands back this list itself, not a copy, and it may be null when the JSON has no
     * images.
     */
    private List<Image> images;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public App getApp() {
        return app;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * One banner image; its path is relative to the host.
     */
    public static class Image {

        private String fetchUrl;

        public String getFetchUrl() {
            return fetchUrl;
        }
    }
}
