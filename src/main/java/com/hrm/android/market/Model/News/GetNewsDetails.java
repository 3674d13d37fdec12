/*
 * Gson maps the news details reply onto this class: a title, an image name and HTML content, with
 * none of GetNews's date or slug.
 */
package com.hrm.android.market.Model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One news item in full.
 */
public class GetNewsDetails {

    @SerializedName("title")
    @Expose
    public String title;
    /**
     * An image name; "-thumb.jpg" is added to it under URL_GET_NES_IMAGES.
     */
    @SerializedName("image")
    @Expose
    public String image;
    /**
     * HTML.
     */
    @SerializedName("content")
    @Expose
    public String content;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }
}
