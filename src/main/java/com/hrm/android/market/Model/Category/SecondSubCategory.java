/*
 * Gson maps a "more apps" page into one flat "data" array of apps. Each app has the same fields as
 * FirstSubCategory.Apps but is a separate type, so a change to one class does not reach the other.
 */
package com.hrm.android.market.Model.Category;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a sub-category ("more apps") page.
 */
public class SecondSubCategory {

    /**
     * null when the "data" key is missing.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<Data> data = null;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * An app of the page. The price is a string the adapter parses as an int.
     */
    public static class Data {

        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("title")
        @Expose
        public String title;
        /**
         * Boxed, so it is null when the key is absent, and unboxing that null throws.
         */
        @SerializedName("rate")
        @Expose
        public Float rate;
        /**
         * Kept as text and passed on without any check here.
         */
        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * null when the key is absent.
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
