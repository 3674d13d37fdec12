/*
 * Gson maps only "app" and its "versionCode"; every other key in the body is ignored.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app details call read only for the latest version code.
 */
public class GetVersionCode {

    @SerializedName("app")
    @Expose
    public App app;

    public App getApp() {
        return app;
    }

    /**
     * The app; only its version code is read.
     */
    public static class App {

        /**
         * Boxed, unlike GetAppDetails.App.versionCode, so a missing key gives null instead of 0.
         */
        @SerializedName("versionCode")
        @Expose
        public Integer versionCode;

        public Integer getVersionCode() {
            return versionCode;
        }
    }
}
