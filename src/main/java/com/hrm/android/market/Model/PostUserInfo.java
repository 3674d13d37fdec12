/*
 * Request carries only a first and last name, serialized by Gson as the profile update body; the
 * reply's message is read into Response.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the profile update call types. The call shares its URL with GetUserInfo.
 */
public class PostUserInfo {

    /**
     * The new name.
     */
    public static class Request {

        /**
         * The JSON keys have no underscore here, unlike first_name and last_name in the feedback
         * form.
         */
        @SerializedName("firstname")
        @Expose
        public String firstname;
        @SerializedName("lastname")
        @Expose
        public String lastname;

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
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
