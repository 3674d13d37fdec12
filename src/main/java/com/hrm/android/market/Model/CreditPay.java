/*
 * Gson maps only the "message" text of the credit-payment reply; any other keys in the body are
 * ignored.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to paying for an app with credit.
 */
public class CreditPay {

    @SerializedName("message")
    @Expose
    public String message;

    public String getMessage() {
        return message;
    }
}
