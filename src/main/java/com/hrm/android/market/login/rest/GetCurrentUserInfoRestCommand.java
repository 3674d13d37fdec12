/*
 * Builds a GET request for the signed-in user's record at "users/current", with auth headers taken
 * from the login stored in AccountManager. The caller is told to parse the response as a LoginDTO.
 */
package com.hrm.android.market.login.rest;

import android.text.TextUtils;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.Comment;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCurrentUserInfoRestCommand extends RestCommand<Void, List<Comment>> {


    public static final String REST_COMMAND_NAME = "GetCurrentUserInfo";
    public static final String REST_COMMAND_URL = "current";
    public static final String USER_ID = "user-id";

    @Override
    public Type getResultType() {
        return LoginDTO.class;
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        Map<String, String> headers = new HashMap<String, String>();
        LoginDTO loginDTO =AccountManager.getInstance().getLoginInfo();

        // The same token fills both auth headers, and only when a stored login with a non-empty
        // token exists; otherwise the request is sent without them.
        if (loginDTO !=null && !TextUtils.isEmpty(loginDTO.getToken())) {
            headers.put("Authorization", "Bearer " + loginDTO.getToken());
            headers.put("X-AUTH-TOKEN", loginDTO.getToken());
        }

        // X-ACCESS-TOKEN is always set: the user's own access token when present, otherwise a
        // fresh one from Utility.generateTempAccessToken.
        if (loginDTO !=null && loginDTO.getUser() !=null && !TextUtils.isEmpty(loginDTO.getUser().getxAccessToken()))
            headers.put("X-ACCESS-TOKEN", loginDTO.getUser().getxAccessToken());

        else
            headers.put("X-ACCESS-TOKEN", Utility.generateTempAccessToken());


        // The path becomes "users/current". A GET carries no body, so the body argument is null.
        RestUrl restUrlWithASFID = new RestUrlWithASFID("users/" + REST_COMMAND_URL,
                headers,
                RestUrl.HttpMethod.GET,
                null);

        return restUrlWithASFID;
    }
}
