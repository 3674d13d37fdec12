/*
 * Builds a POST to "auth/confirm_tel" whose body is a JSON string the caller puts in params under
 * BODY_AS_JSON. The response is parsed as a UserVerificationCodeResponse.
 */
package com.hrm.android.market.login.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostLoginConfirmationCodeRestCommand extends RestCommand<Void, UserVerificationCodeResponse> {


    public static final String REST_COMMAND_NAME = "UserPhoneConfirmationRegistration";
    public static final String REST_COMMAND_URL = "auth/confirm_tel";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass captures the type for Gson; for this non-generic class
        // it matches the class itself.
        return new TypeToken<UserVerificationCodeResponse>() {
        }.getType();
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        // No extra headers are sent. params must be non-null; a missing key gives a null body, and
        // a non-String value fails the cast.
        RestUrl restUrl = new RestUrlWithASFID(REST_COMMAND_URL,
                null,
                RestUrl.HttpMethod.POST,
                (String) params.get(BODY_AS_JSON));
        return restUrl;

    }
}
