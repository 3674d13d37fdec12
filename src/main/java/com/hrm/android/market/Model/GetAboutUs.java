/*
 * Gson maps the one "content" key of the about reply, and the HTML string is kept as is, with no
 * parsing here.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The about page, as HTML.
 */
public class GetAboutUs {

    @SerializedName("content")
    @Expose
    public String content;

    public String getContent() {
        return content;
    }
}
