/*
 * Extends BaseDto, which supplies the success flag. It adds the message and a nested Data that
 * holds the id, the login token and the User. Nothing here checks the flag before data is read.
 */
package com.hrm.android.market.app;

import com.hrm.android.market.core.BaseDto;

/**
 * The answer to the phone sign-in, verification code and profile edit requests: the success flag,
 * the server's message and, on success, the user with the token.
 */
public class UserVerificationCodeResponse extends BaseDto {

    private String message;
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private long id;
        private String token;
        private User user;

        public long getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }
    }
}
