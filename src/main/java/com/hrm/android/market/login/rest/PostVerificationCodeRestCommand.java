/*
 * Builds an unauthenticated POST to "auth/confirm_sms_charging" carrying caller JSON under
 * BODY_AS_JSON, and parses the reply as a UserVerificationCodeResponse.
 */
package com.hrm.android.market.login.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostVerificationCodeRestCommand extends RestCommand<Void, UserVerificationCodeResponse> {


    public static final String REST_COMMAND_NAME = "UserVerificationCode";
    public static final String REST_COMMAND_URL = "auth/confirm_sms_charging";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public Type getResultType() {
        return new TypeToken<UserVerificationCodeResponse>() {
        }.getType();
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        // No headers are attached. params must be non-null, and the body value must be a String or
        // the cast throws.
        RestUrl restUrl = new RestUrlWithASFID(REST_COMMAND_URL,
                null,
                RestUrl.HttpMethod.POST,
                (String) params.get(BODY_AS_JSON));
        return restUrl;

    }
}
