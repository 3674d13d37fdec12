/*
 * Serializable holder for the login answer, deserialised from JSON. Each getter returns only its
 * own field, so code that needs the token has to check both getToken and getData().getToken().
 */
package com.hrm.android.market.login;

import com.hrm.android.market.app.User;

import java.io.Serializable;

/**
 * The signed-in user and the token the requests carry; kept as JSON in preferences. The login
 * answer may carry the token at the top level or under data.
 */
public class LoginDTO implements Serializable {

    private String token;
    private String email;
    private User user;
    private Data data;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
