/*
 * Gson maps the one "versionCode" key of the store version reply.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The version code of the newest store app.
 */
public class GetMarketVersion {

    /**
     * A primitive, so it is 0 when the key is absent.
     */
    @SerializedName("versionCode")
    @Expose
    public int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
