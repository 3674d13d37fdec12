/*
 * Builds a POST to "auth/add_tel" with a caller-supplied JSON body. It is authenticated with the
 * token from the login stored in AccountManager, and the reply is parsed as a
 * UserVerificationCodeResponse.
 */
package com.hrm.android.market.login.rest;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PostUserAddTel extends RestCommand<Void, UserVerificationCodeResponse> {


    public static final String REST_COMMAND_NAME = "RegisteredUserPhoneForRegistration";
    public static final String REST_COMMAND_URL = "auth/add_tel";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public Type getResultType() {
        return new TypeToken<UserVerificationCodeResponse>() {
        }.getType();
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        Map<String, String> headers = new HashMap<String, String>();
        LoginDTO loginDTO =AccountManager.getInstance().getLoginInfo();

        // Both auth headers are added only when a stored login has a non-empty token. No
        // X-ACCESS-TOKEN is added here, so with no login the header map is sent empty.
        if (loginDTO !=null && !TextUtils.isEmpty(loginDTO.getToken())) {
            headers.put("Authorization", "Bearer " + loginDTO.getToken());
            headers.put("X-AUTH-TOKEN", loginDTO.getToken());
        }
        // The body comes from params under BODY_AS_JSON; params must be non-null and the value a
        // String, or the cast throws.
        RestUrl restUrlWithASFID = new RestUrlWithASFID(REST_COMMAND_URL,
                headers,
                RestUrl.HttpMethod.POST,
                (String) params.get(BODY_AS_JSON));

        return restUrlWithASFID;
    }
}
