/*
 * The outer class has no fields; only the nested Datum carries data, filled through setters and
 * serialized by Gson.
 */
package com.hrm.android.market.Model.UserPanel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the installed-app entry sent, as a JSON array, to the updates call.
 */
public class GetUpdatesList {

    /**
     * An installed app. The titles are set only for the installed apps screen.
     */
    public static class Datum {

        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * Integer, so a version code never set is null and, under Gson's default, left out of the
         * JSON.
         */
        @SerializedName("versionCode")
        @Expose
        public Integer versionCode;
        /**
         * When the titles are not set they stay null and, by default, are dropped from the
         * serialized entry, so the updates call gets only package and version.
         */
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("titleFa")
        @Expose
        public String titleFa;

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public Integer getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(Integer versionCode) {
            this.versionCode = versionCode;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleFa() {
            return titleFa;
        }

        public void setTitleFa(String titleFa) {
            this.titleFa = titleFa;
        }
    }
}
