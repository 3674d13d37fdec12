/*
 * Gson maps the user's earlier rating and comment text for one app.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's own last rating and comment on an app; a rate above 0 means the user has rated it.
 */
public class GetLastRateComment {

    /**
     * A primitive, so an absent key gives 0, which reads the same as not rated.
     */
    @SerializedName("rate")
    @Expose
    public float rate;
    /**
     * null when the reply has no "message" key.
     */
    @SerializedName("message")
    @Expose
    public String message;

    public float getRate() {
        return rate;
    }

    public String getMessage() {
        return message;
    }
}
