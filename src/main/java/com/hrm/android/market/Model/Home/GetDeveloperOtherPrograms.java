/*
 * Gson maps the developer's other-apps reply onto this class: the top-level "results" array
 * becomes a list of Result rows, each carrying an app's two titles, rating, package id, version
 * code and price.
 */
package com.hrm.android.market.Model.Home;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the developer's other apps call.
 */
public class GetDeveloperOtherPrograms {

    /**
     * Stays null when the reply has no "results" key, so callers must check before iterating.
     */
    @SerializedName("results")
    @Expose
    public ArrayList<Result> results = null;

    public ArrayList<Result> getResults() {
        return results;
    }

    /**
     * One app of the developer.
     */
    public static class Result {

        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("rate")
        @Expose
        public Float rate;
        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * Integer rather than int, so a missing or JSON-null value reads as null, not 0, and
         * unboxing it then throws.
         */
        @SerializedName("versionCode")
        @Expose
        public Integer versionCode;
        @SerializedName("price")
        @Expose
        public Integer price;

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

        public Integer getVersionCode() {
            return versionCode;
        }

        public Integer getPrice() {
            return price;
        }
    }
}
