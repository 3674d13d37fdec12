/*
 * Gson fills one Movie per element of a movies array, each giving a card's full image URL, name,
 * price and slug.
 */
package com.hrm.android.market.Model.Home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A video card of the home page and of the video category list.
 */
public class Movie {

    /**
     * A full URL.
     */
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Null, not 0, when the reply has no price.
     */
    @SerializedName("price")
    @Expose
    public Integer price;
    @SerializedName("slug")
    @Expose
    public String slug;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Integer getPrice() {
        return price;
    }

    public String getSlug() {
        return slug;
    }
}
