/*
 * Request is filled by setters and sent as the confirm call's body; Gson maps the reply into
 * Response, whose data nests the user and token one level down. Reading the user id therefore goes
 * Response, then Data, then User.
 */
package com.hrm.android.market.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the confirm call types: the code sent, and the user and token returned.
 */
public class VerifyActivationCode {

    /**
     * The phone number and the code received by SMS.
     */
    public static class Request {

        @SerializedName("tel")
        @Expose
        public String tel;
        /**
         * Sent as a string, so any leading zeros in the code are kept.
         */
        @SerializedName("confirmationCode")
        @Expose
        public String confirmationCode;

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setConfirmationCode(String confirmationCode) {
            this.confirmationCode = confirmationCode;
        }
    }

    /**
     * On success data holds the user and the login token.
     */
    public static class Response {

        /**
         * Primitive, so a missing key reads as false; check it before data, which Gson leaves null
         * when that key is absent.
         */
        @SerializedName("success")
        @Expose
        public boolean success;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public Data data;

        public boolean getSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public Data getData() {
            return data;
        }
    }

    /**
     * The logged-in user and the token.
     */
    public static class Data {

        @SerializedName("user")
        @Expose
        public User user;
        @SerializedName("token")
        @Expose
        public String token;

        public User getUser() {
            return user;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * The user; only the id is read.
     */
    public static class User {

        /**
         * Integer, so a missing or null id reads as null; unboxing it to int would then throw.
         */
        @SerializedName("id")
        @Expose
        public Integer id;

        public Integer getId() {
            return id;
        }
    }
}
