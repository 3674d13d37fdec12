/*
 * Builds an unauthenticated POST to "auth/activate_sms_charging" with a caller-supplied JSON body.
 * The type handed back for parsing is UserVerificationCodeResponse.
 */
package com.hrm.android.market.login.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostUserPhoneRestCommand extends RestCommand<Void, GenericScalarResult<String>> {


    public static final String REST_COMMAND_NAME = "UserPhone";
    public static final String REST_COMMAND_URL = "auth/activate_sms_charging";
    public static final String USER_ID = "id";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public Type getResultType() {
        return new TypeToken<UserVerificationCodeResponse>() {
        }.getType();
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        // The body is the String stored under BODY_AS_JSON; a missing key sends a null body, and a
        // non-String value throws on the cast.
        RestUrl restUrl = new RestUrlWithASFID(REST_COMMAND_URL,
                null,
                RestUrl.HttpMethod.POST,
                (String) params.get(BODY_AS_JSON));
        return restUrl;

    }
}
