/*
 * Gson maps the purchase check reply into data.isPurchased, and both levels can be null.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the user has bought an app.
 */
public class CheckAppIsPurchased {

    @SerializedName("data")
    @Expose
    public Data data;

    public Data getData() {
        return data;
    }

    /**
     * The purchase flag.
     */
    public static class Data {

        /**
         * Boxed, so it has three states: true, false, or null when the key is missing. Unboxing
         * the null case throws NullPointerException.
         */
        @SerializedName("isPurchased")
        @Expose
        public Boolean isPurchased;

        public Boolean getIsPurchased() {
            return isPurchased;
        }
    }
}
