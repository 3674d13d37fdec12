/*
 * Gson builds this from a "multi_sliders" section's raw data in a second parse, giving a list of
 * banners that each carry an image, a title and the two links that decide where a tap goes.
 */
package com.hrm.android.market.Model.Home;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a "multi_sliders" home section: a row of banners.
 */
public class HomeBannerType {

    /**
     * Null when the data has no sliders key.
     */
    @SerializedName("sliders")
    @Expose
    public ArrayList<Sliders> sliders = null;

    public ArrayList<Sliders> getSliders() {
        return sliders;
    }

    /**
     * One banner. onApp_link names a screen ("...Fragment") or "other"; otherwise the last path
     * segment of target_link is used as a category slug.
     */
    public static class Sliders {

        @SerializedName("image")
        @Expose
        public String image;
        /**
         * Field names keep the JSON's underscores, so the getters are getOnApp_link and
         * getTarget_link.
         */
        @SerializedName("onApp_link")
        @Expose
        public String onApp_link;
        @SerializedName("target_link")
        @Expose
        public String target_link;
        @SerializedName("title")
        @Expose
        public String title;

        public String getImage() {
            return image;
        }

        public String getOnApp_link() {
            return onApp_link;
        }

        public String getTarget_link() {
            return target_link;
        }

        public String getTitle() {
            return title;
        }
    }
}
