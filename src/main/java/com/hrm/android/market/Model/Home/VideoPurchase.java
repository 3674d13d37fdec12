/*
 * Gson model holding a Boolean under data and a string under hls; either one stays null when its
 * key is missing from the JSON.
 */
package com.hrm.android.market.Model.Home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoPurchase {

    @SerializedName("data")
    @Expose
    public Boolean data;

    @SerializedName("hls")
    @Expose
    public String hls;
    public Boolean getData()
    {
        return data;
    }

    public String getHls()
    {
        return hls;
    }

    public void setData(Boolean data)
    {
        this.data = data;
    }

    public void setHls(String hls)
    {
        this.hls = hls;
    }
}
