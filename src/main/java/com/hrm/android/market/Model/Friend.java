/*
 * One friend entry, serialized into DorehamiForm's "friends" array; the constructor sets both
 * fields, which go out under the keys "name" and "phone".
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A friend named in the dorehami form.
 */
public class Friend {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("phone")
    @Expose
    public String phone;

    public Friend(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
