/*
 * Gson maps the services reply onto this class, a data list whose entries pair a service id with a
 * title.
 */
package com.hrm.android.market.Model.UserPanel;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the list of services that have transactions; each becomes a tab.
 */
public class GetTransactionServices {

    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    /**
     * A service: its id, sent back as a query value, and its tab title.
     */
    public static class Datum {

        /**
         * Kept as a String even if it looks numeric, so it goes back into the query exactly as
         * received.
         */
        @SerializedName("sid")
        @Expose
        public String sid;
        @SerializedName("title")
        @Expose
        public String title;

        public String getSid() {
            return sid;
        }

        public String getTitle() {
            return title;
        }
    }
}
