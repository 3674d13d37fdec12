/*
 * Request is filled through its setters and serialized as the rating call's body; Gson maps the
 * reply text into Response.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the post-rating call types.
 */
public class PostRateComment {

    /**
     * The rating and comment sent for an app.
     */
    public static class Request {

        @SerializedName("comment")
        @Expose
        public String comment;
        /**
         * Primitive float and int, so a field never set is still sent, as 0.0 and 0, rather than
         * left out like a null string.
         */
        @SerializedName("rate")
        @Expose
        public float rate;
        @SerializedName("versionCode")
        @Expose
        public int versionCode;
        /**
         * Null, and so left out of the body by default, unless setDeviceName is called.
         */
        @SerializedName("deviceName")
        @Expose
        public String deviceName;

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    /**
     * The server's reply text.
     */
    public static class Response {

        @SerializedName("message")
        @Expose
        public String message;

        public String getMessage() {
            return message;
        }
    }
}
