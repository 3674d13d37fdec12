/*
 * Gson maps each element of the news array into one GetNews, so the call's type is a list of these
 * rather than a wrapper class.
 */
package com.hrm.android.market.Model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A news item; the call returns a bare JSON array of them.
 */
public class GetNews {

    @SerializedName("title")
    @Expose
    public String title;
    /**
     * HTML.
     */
    @SerializedName("content")
    @Expose
    public String content;
    /**
     * An image name; "-square.jpg" is added to it under URL_GET_NES_IMAGES.
     */
    @SerializedName("image")
    @Expose
    public String image;
    /**
     * Kept as the raw string the server sends; no date parsing happens here.
     */
    @SerializedName("createdAt")
    @Expose
    public String createdAt;
    @SerializedName("slug")
    @Expose
    public String slug;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSlug() {
        return slug;
    }
}
