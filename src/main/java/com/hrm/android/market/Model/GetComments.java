/*
 * Gson maps an app's comment list into a "data" array of Datum, one per comment. Each holds the
 * writer's first and last name, a date string, a star rate and the comment text.
 */
package com.hrm.android.market.Model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the comment list of an app.
 */
public class GetComments {

    /**
     * null when the "data" key is missing.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<Datum> data = null;

    public ArrayList<Datum> getData() {
        return data;
    }

    /**
     * One comment.
     */
    public static class Datum {

        /**
         * The field names match the snake_case JSON keys, and the getters keep those names.
         */
        @SerializedName("user_name")
        @Expose
        public String user_name;
        @SerializedName("user_family")
        @Expose
        public String user_family;
        /**
         * A string as sent; nothing here parses it as a date.
         */
        @SerializedName("lastUpdate")
        @Expose
        public String lastUpdate;
        /**
         * Boxed, so it is null when a comment has no rate.
         */
        @SerializedName("rate")
        @Expose
        public Float rate;
        @SerializedName("commentText")
        @Expose
        public String commentText;

        public String getUser_name() {
            return user_name;
        }

        public String getUser_family() {
            return user_family;
        }

        public String getLastUpdate() {
            return lastUpdate;
        }

        public Float getRate() {
            return rate;
        }

        public String getCommentText() {
            return commentText;
        }
    }
}
