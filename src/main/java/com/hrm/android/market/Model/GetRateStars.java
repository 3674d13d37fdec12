/*
 * Gson maps an app's rating reply: a success flag, the average rate and one count for each star
 * value from one to five.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The rating of an app: the average and the count of each star value.
 */
public class GetRateStars {

    /**
     * false when the key is missing.
     */
    @SerializedName("success")
    @Expose
    public boolean success;
    /**
     * Sent by the server as its own field; it is not computed here from the five counts, and
     * nothing here checks that it agrees with them.
     */
    @SerializedName("rate")
    @Expose
    public float rate;
    /**
     * Every count is a primitive, so a missing key reads as 0 votes for that star.
     */
    @SerializedName("oneStar")
    @Expose
    public int oneStar;
    @SerializedName("twoStar")
    @Expose
    public int twoStar;
    @SerializedName("threeStar")
    @Expose
    public int threeStar;
    @SerializedName("fourStar")
    @Expose
    public int fourStar;
    @SerializedName("fiveStar")
    @Expose
    public int fiveStar;

    public boolean getSuccess() {
        return success;
    }

    public float getRate() {
        return rate;
    }

    public int getOneStar() {
        return oneStar;
    }

    public int getTwoStar() {
        return twoStar;
    }

    public int getThreeStar() {
        return threeStar;
    }

    public int getFourStar() {
        return fourStar;
    }

    public int getFiveStar() {
        return fiveStar;
    }
}
