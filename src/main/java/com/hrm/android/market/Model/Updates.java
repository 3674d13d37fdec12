/*
 * Gson maps the updates reply onto this class, a data list of apps each with titles, package id
 * and a download link path.
 */
package com.hrm.android.market.Model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the updates call: the installed apps that have a newer version.
 */
public class Updates {

    /**
     * Null when the reply has no data key; an empty array gives an empty list.
     */
    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    /**
     * An app to update; link is a path under URL_FILE_HOST.
     */
    public static class Datum {

        /**
         * Both titles are plain strings that read as null when their keys are absent.
         */
        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("packageId")
        @Expose
        public String packageId;
        @SerializedName("link")
        @Expose
        public String link;

        public String getTitleFa() {
            return titleFa;
        }

        public String getTitle() {
            return title;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getLink() {
            return link;
        }
    }
}
