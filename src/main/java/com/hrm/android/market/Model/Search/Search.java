/*
 * Gson maps one page of search results onto this class, a data array of apps with their titles,
 * rating, price, package id and version code.
 */
package com.hrm.android.market.Model.Search;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of one page of search results.
 */
public class Search {

    /**
     * Null when the page has no data key.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<Datum> data = null;

    public ArrayList<Datum> getData() {
        return data;
    }

    /**
     * One app found.
     */
    public static class Datum {

        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("rate")
        @Expose
        public Float rate;
        /**
         * Primitive int, unlike the Integer price in GetDeveloperOtherPrograms, so a missing or
         * null price reads as 0 and cannot be told from a real 0.
         */
        @SerializedName("price")
        @Expose
        public int price;
        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * Integer, so versionCode can be null while price cannot.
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

        public int getPrice() {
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
