/*
 * Request is filled field by field through its setters and serialized by Gson as the feedback
 * call's body under the snake_case keys shown; the reply is read into Response, whose message is
 * the only field kept.
 */
package com.hrm.android.market.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the feedback call types.
 */
public class PostFeedback {

    /**
     * The feedback form.
     */
    public static class Request {

        /**
         * Fields left unset stay null; Gson's default serialization drops null fields from the
         * body rather than writing JSON null.
         */
        @SerializedName("first_name")
        @Expose
        public String first_name;
        @SerializedName("last_name")
        @Expose
        public String last_name;
        @SerializedName("email")
        @Expose
        public String email;
        @SerializedName("phone_number")
        @Expose
        public String phone_number;
        /**
         * Sent as free text; no set of allowed values is checked here.
         */
        @SerializedName("user_type")
        @Expose
        public String user_type;
        @SerializedName("subject")
        @Expose
        public String subject;
        @SerializedName("message")
        @Expose
        public String message;

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * The server's reply text.
     */
    public static class Response {

        /**
         * Null when the reply has no message key.
         */
        @SerializedName("message")
        @Expose
        public String message;

        public String getMessage() {
            return message;
        }
    }
}
