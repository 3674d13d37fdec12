/*
 * Gson maps each element of the reply array to one course: its id, title and image address.
 */
package com.hrm.android.market.Model.FourButtons;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A lottery course; the call returns a bare JSON array of them.
 */
public class GetWinners {

    /**
     * Boxed, so it is null when the key is missing, and unboxing it then throws.
     */
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("title")
    @Expose
    public String title;
    /**
     * A full URL.
     */
    @SerializedName("image")
    @Expose
    public String image;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
