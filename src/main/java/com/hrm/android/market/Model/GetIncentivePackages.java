/*
 * Gson maps the one "content" key of the incentive packages reply; the HTML, with any image tags,
 * stays an unparsed string here.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The incentive packages page, as HTML that may hold images.
 */
public class GetIncentivePackages {

    @SerializedName("content")
    @Expose
    public String content;

    public String getContent() {
        return content;
    }
}
