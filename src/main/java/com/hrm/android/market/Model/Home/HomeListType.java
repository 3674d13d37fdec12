/*
 * Gson builds this from a "containers" section's raw data in a second parse. Each row entry wraps
 * its app one level down, so an app's fields are reached through sorted_items, then app.
 */
package com.hrm.android.market.Model.Home;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a "containers" home section: a titled row of apps with a "more" slug.
 */
public class HomeListType {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("slug")
    @Expose
    public String slug;
    /**
     * Null when the key is missing; entries keep the order of the JSON array.
     */
    @SerializedName("sorted_items")
    @Expose
    public ArrayList<Sorted_items> sorted_items = null;

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public ArrayList<Sorted_items> getSorted_items() {
        return sorted_items;
    }

    /**
     * One entry of "sorted_items", wrapping the app shown in the row.
     */
    public static class Sorted_items {

        /**
         * Null when an entry has no app key, so each entry's app needs its own check.
         */
        @SerializedName("app")
        @Expose
        public App app;

        public App getApp() {
            return app;
        }
    }

    /**
     * The app of a row entry. Price and version code are strings here; the adapter parses the
     * price as an int.
     */
    public static class App {

        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("title")
        @Expose
        public String title;
        /**
         * Float, so a missing rate reads as null.
         */
        @SerializedName("rate")
        @Expose
        public Float rate;
        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * Kept as String here, while GetDeveloperOtherPrograms and Search read the same keys as
         * Integer.
         */
        @SerializedName("versionCode")
        @Expose
        public String versionCode;
        @SerializedName("price")
        @Expose
        public String price;

        public String getTitleFa() {
            return titleFa;
        }

        public String getTitle() {
            return title;
        }

        public Float getRate() {
            return rate;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getPrice() {
            return price;
        }
    }
}
