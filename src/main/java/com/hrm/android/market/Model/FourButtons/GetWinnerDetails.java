/*
 * Gson maps the details reply of one lottery course into a "links" array, each entry holding a
 * title and a document address.
 */
package com.hrm.android.market.Model.FourButtons;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The documents of a lottery course.
 */
public class GetWinnerDetails {

    /**
     * null when the reply has no "links" key.
     */
    @SerializedName("links")
    @Expose
    public ArrayList<Link> links = null;

    public ArrayList<Link> getLinks() {
        return links;
    }

    /**
     * A titled document link (a PDF URL).
     */
    public static class Link {

        @SerializedName("title")
        @Expose
        public String title;
        /**
         * The raw address as sent; nothing here checks that it is a PDF or a valid URL.
         */
        @SerializedName("link")
        @Expose
        public String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
