/*
 * The nested Request is filled by setters and serialized as the login call's body, and Gson maps
 * the reply into the nested Response.
 */
package com.hrm.android.market.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the login call types: the phone number sent, and whether a code was sent to it.
 */
public class GetVerificationCode {

    /**
     * The phone number and the device id.
     */
    public static class Request {

        @SerializedName("tel")
        @Expose
        public String tel;
        @SerializedName("device_id")
        @Expose
        public String device_id;

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }

    /**
     * success is false when no code was sent; message then says why.
     */
    public static class Response {

        /**
         * Primitive boolean, so a reply without a success key reads as false.
         */
        @SerializedName("success")
        @Expose
        public boolean success;
        /**
         * May be null when the reply omits it, so showing it needs a check.
         */
        @SerializedName("message")
        @Expose
        public String message;

        public boolean getSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
