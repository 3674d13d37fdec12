/*
 * Gson maps the bookmark reply through two levels: the "data" object holds a "bookmarkedApps"
 * array. Each entry in it has a package id, title, version code and price.
 */
package com.hrm.android.market.Model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the user's bookmark list.
 */
public class GetUserBookmarks {

    /**
     * null when there is no "data" key, and then the list cannot be reached either.
     */
    @SerializedName("data")
    @Expose
    public Data data;

    public Data getData() {
        return data;
    }

    /**
     * Holds the bookmarked apps.
     */
    public static class Data {

        /**
         * null, not empty, when the key is missing.
         */
        @SerializedName("bookmarkedApps")
        @Expose
        public ArrayList<BookmarkedApp> bookmarkedApps = null;

        public ArrayList<BookmarkedApp> getBookmarkedApps() {
            return bookmarkedApps;
        }
    }

    /**
     * One bookmarked app.
     */
    public static class BookmarkedApp {

        @SerializedName("packageId")
        @Expose
        public String packageId;
        @SerializedName("title")
        @Expose
        public String title;
        /**
         * Boxed, so it is null when the key is absent.
         */
        @SerializedName("versionCode")
        @Expose
        public Integer versionCode;
        /**
         * An Integer here, unlike the string price of the category models, so it needs no parsing;
         * it is null when the key is absent.
         */
        @SerializedName("price")
        @Expose
        public Integer price;

        public String getPackageId() {
            return packageId;
        }

        public String getTitle() {
            return title;
        }

        public Integer getVersionCode() {
            return versionCode;
        }

        public Integer getPrice() {
            return price;
        }
    }
}
