/*
 * Gson serializes this as the registration request body: the name, the phone and a "friends" array
 * built from Friend objects.
 */
package com.hrm.android.market.Model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the dorehami registration: the user's name and phone and the friends named.
 */
public class DorehamiForm {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("friends")
    @Expose
    public List<Friend> friends = null;

    /**
     * Keeps the given list itself, not a copy, so edits made to it before the body is serialized
     * end up in the request.
     */
    public DorehamiForm(String name, String phone, List<Friend> friends) {
        this.name = name;
        this.phone = phone;
        this.friends = friends;
    }
}
