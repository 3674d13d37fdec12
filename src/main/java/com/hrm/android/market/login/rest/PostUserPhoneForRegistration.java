/*
 * Builds an unauthenticated POST to "auth/send_tel" carrying JSON from params under BODY_AS_JSON,
 * and parses the reply as a UserVerificationCodeResponse.
 */
package com.hrm.android.market.login.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostUserPhoneForRegistration extends RestCommand<Void, UserVerificationCodeResponse> {


    public static final String REST_COMMAND_NAME = "UserPhoneForRegistration";
    public static final String REST_COMMAND_URL = "auth/send_tel";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public Type getResultType() {
        return new TypeToken<UserVerificationCodeResponse>() {
        }.getType();
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        // No per-request headers are passed. params must be non-null, and a missing body key
        // yields a null body.
        RestUrl restUrl = new RestUrlWithASFID(REST_COMMAND_URL,
                null,
                RestUrl.HttpMethod.POST,
                (String) params.get(BODY_AS_JSON));
        return restUrl;

    }
}
