/*
 * Gson maps a category page's JSON into these types. The top-level "data" array becomes Data
 * entries, each a sub-category with a title, a slug and its own "apps" array of Apps. Every field
 * is public and carries @Expose, so it is read even when the Gson instance is limited to exposed
 * fields.
 */
package com.hrm.android.market.Model.Category;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a category page: its sub-categories, each with a row of apps.
 */
public class FirstSubCategory {

    /**
     * Stays null when the reply has no "data" key, so callers must check it before looping.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<Data> data = null;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * A sub-category.
     */
    public static class Data {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("slug")
        @Expose
        public String slug;
        /**
         * null, not empty, when a sub-category has no "apps" key.
         */
        @SerializedName("apps")
        @Expose
        public ArrayList<Apps> apps = null;

        public String getTitle() {
            return title;
        }

        public String getSlug() {
            return slug;
        }

        public ArrayList<Apps> getApps() {
            return apps;
        }
    }

    /**
     * An app of a sub-category row. The price is a string the adapter parses as an int.
     */
    public static class Apps {

        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("title")
        @Expose
        public String title;
        /**
         * Boxed, so it is null rather than 0 when the key is absent, and unboxing it then throws
         * NullPointerException.
         */
        @SerializedName("rate")
        @Expose
        public Float rate;
        /**
         * Kept as text; a null or non-numeric value is passed on unchanged.
         */
        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * Boxed like rate, so it is null when absent.
         */
        @SerializedName("versionCode")
        @Expose
        public Integer versionCode;

        public String getTitleFa() {
            return titleFa;
        }

        public String getTitle() {
            return title;
        }

        public Float getRate() {
            return rate;
        }

        public String getPrice() {
            return price;
        }

        public String getPackageId() {
            return packageId;
        }

        public Integer getVersionCode() {
            return versionCode;
        }
    }
}
