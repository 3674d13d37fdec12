/*
 * Gson maps the profile reply straight from its top-level keys: first name, last name and phone.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile; not wrapped. The phone number comes without its leading 0.
 */
public class GetUserInfo {

    @SerializedName("firstname")
    @Expose
    public String firstname;
    @SerializedName("lastname")
    @Expose
    public String lastname;
    /**
     * Kept as text, and the missing leading digit is not added back here.
     */
    @SerializedName("tel")
    @Expose
    public String tel;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getTel() {
        return tel;
    }
}
