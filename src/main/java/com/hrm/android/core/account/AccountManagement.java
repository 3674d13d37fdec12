/*
 * Lazily created singleton holding the current auth token. The transports read the token when they
 * build headers, and the market's AccountManager writes it. logoutApp is the forced-logout path:
 * it drops the token, asks AccountManager to clear the stored login, and starts LoginActivity with
 * the context kept by RequestManager.
 */
package com.hrm.android.core.account;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hrm.android.core.RequestManager;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;

/**
 * Core-side holder of the auth token that the REST transports send as X-AUTH-TOKEN and as a
 * Bearer Authorization header. The login state itself lives in the market's AccountManager
 * (LoginDTO in shared preferences): it sets the token here on login and clears it on logout, and
 * logoutApp() goes back through it.
 */
public class AccountManagement {

    private static AccountManagement instance;

    private String token;

    private AccountManagement() {
    }

    public static synchronized AccountManagement getInstance() {
        if (instance == null) {
            instance = new AccountManagement();
        }
        return instance;
    }

    /**
     * Null when nobody is logged in.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Called when the server answers "invalid-token": the stored login is cleared through
     * AccountManager (which also sets the token here to null) and the login screen is opened in a
     * new task, so the user signs in again.
     */
    public void logoutApp() {
        Log.i("AccountManagement", "invalid token, logging out");
        // Cleared here first, so requests built from now on carry no token headers, even when
        // AccountManager.getInstance() returns null.
        token = null;
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager != null) {
            accountManager.clearLoginInfo();
        }
        // The application context from RequestManager.init; before init it is null, and no login
        // screen is started.
        Context context = RequestManager.getContext();
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required when starting from a non-Activity context; CLEAR_TOP with
            // SINGLE_TOP reuses a LoginActivity already in the task and removes the activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
