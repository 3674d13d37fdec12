/*
 * Every map starts from setHeader, so a change to a base header there reaches every request. The
 * user variants differ only in which token header they add and in whether an absent token is
 * skipped or sent as an empty value.
 */
package com.hrm.android.market.Network;

import android.os.Build;

import com.hrm.android.market.Application.AvvalMarket;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the header maps ApiHelper passes to each request. Every map carries "call-type: rest" and
 * "mobile-agent" (the device model, as in ApiHelper's hand-built maps); the user maps add the
 * stored login token, as X-AUTH-TOKEN or as a Bearer Authorization header. A map is
 * built fresh on each call, so it holds the token stored at that moment.
 */
public class HeaderInitiator {

    /**
     * For requests made before or without a login: the code request, its confirmation, the push
     * registration and the SDK check. It also names the device.
     */
    public static Map<String, String> setHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("call-type", "rest");
        header.put("mobile-agent", Build.MODEL);
        // AvvalMarket.appManager is dereferenced here, so it has to be assigned before any header
        // map is built.
        header.put("device-id", AvvalMarket.appManager.getDeviceId());
        return header;
    }

    /**
     * For public reads; the token is added when there is one, so the server can tailor its answer
     * to the user.
     */
    public static Map<String, String> setUserHeader() {
        Map<String, String> header = setHeader();
        String token = AvvalMarket.appManager.getUserToken();
        // Without a token the header is left out entirely rather than sent empty, so the request
        // goes out without a user.
        if (token != null) {
            header.put("X-AUTH-TOKEN", token);
        }
        return header;
    }

    /**
     * Always carries X-AUTH-TOKEN, even when no token is stored, in which case the value is empty.
     */
    public static Map<String, String> setUserAuthorizationHeader() {
        Map<String, String> header = setHeader();
        header.put("X-AUTH-TOKEN", tokenOrEmpty());
        return header;
    }

    public static Map<String, String> setUserBearerAuthorizationHeader() {
        Map<String, String> header = setHeader();
        // With a stored token "abc" the value is "Bearer abc"; with none it is "Bearer " followed
        // by nothing.
        header.put("Authorization", "Bearer " + tokenOrEmpty());
        return header;
    }

    /**
     * The same headers as setUserBearerAuthorizationHeader; the multipart body sets its own
     * content type.
     */
    public static Map<String, String> setUserBearerAuthorizationHeaderForUpload() {
        Map<String, String> header = setHeader();
        header.put("Authorization", "Bearer " + tokenOrEmpty());
        return header;
    }

    /**
     * For the update list; the token is sent when there is one, since the list is also asked for
     * by the updates badge.
     */
    public static Map<String, String> setUpdatesHeader() {
        return setUserHeader();
    }

    // Retrofit rejects a null header value, so an absent token is sent empty and the server
    // refuses the call.
    private static String tokenOrEmpty() {
        String token = AvvalMarket.appManager.getUserToken();
        return token != null ? token : "";
    }
}
