/*
 * A Gson target whose only field takes the response's "data" value as a string. The field is left
 * null when that key is absent.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's credit.
 */
public class getUserCredit {

    /**
     * A number in a string, such as "12000.0"; callers parse it as a float.
     */
    @SerializedName("data")
    @Expose
    public String data;

    public String getData() {
        return data;
    }
}
