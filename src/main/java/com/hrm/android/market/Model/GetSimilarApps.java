/*
 * Gson maps the similar apps reply into one Json entry per app, with its title, rate, icon address
 * and package id. The list sits under the key "json" rather than "data".
 */
package com.hrm.android.market.Model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the similar apps call.
 */
public class GetSimilarApps {

    /**
     * null when the "json" key is missing.
     */
    @SerializedName("json")
    @Expose
    public ArrayList<Json> json = null;

    public ArrayList<Json> getJson() {
        return json;
    }

    /**
     * One similar app.
     */
    public static class Json {

        @SerializedName("title")
        @Expose
        public String title;
        /**
         * A primitive, so it is 0 rather than null when the key is absent.
         */
        @SerializedName("rate")
        @Expose
        public float rate;
        /**
         * A full URL.
         */
        @SerializedName("icon")
        @Expose
        public String icon;
        @SerializedName("packageId")
        @Expose
        public String packageId;

        public String getTitle() {
            return title;
        }

        public float getRate() {
            return rate;
        }

        public String getIcon() {
            return icon;
        }

        public String getPackageId() {
            return packageId;
        }
    }
}
