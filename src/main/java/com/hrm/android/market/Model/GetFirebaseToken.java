/*
 * Gson maps the push server's registration reply into a success flag and the id it gave the
 * device.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the push server to a device registration: the id given to the device.
 */
public class GetFirebaseToken {

    /**
     * A primitive, so a missing key reads as false, the same as a failed registration.
     */
    @SerializedName("success")
    @Expose
    public boolean success;
    @SerializedName("id")
    @Expose
    public String id;

    public boolean getSuccess() {
        return success;
    }

    public String getId() {
        return id;
    }
}
