/*
 * Builds the GET request to the resend_activation_code endpoint for a phone number, decoded as
 * UserVerificationCodeResponse.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetRetryActivationCodeRestCommand extends RestCommand<Void, UserVerificationCodeResponse> {

    public static final String REST_COMMAND_NAME = "GetRetryActivationCode";
    public static final String TEL = "tel";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // The tel entry must be a String or absent. It is appended as the tel query value exactly
        // as given, and a missing one becomes the text "null".
        String restOperationPath = "auth/resend_activation_code?tel=" + (String) parameters.get(TEL);
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = UserVerificationCodeResponse.class;
        return resultType;
    }
}
