/*
 * Describes a profile update sent as a POST to users/<id>. The id is read from params under
 * PARAM_USER_ID, the JSON body comes from BODY_AS_JSON, and the reply is typed as
 * UserVerificationCodeResponse.
 */
package com.hrm.android.market.profile.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostUserDataRestCommand extends RestCommand<Void, UserVerificationCodeResponse> {

    public static final String REST_COMMAND_NAME = "editProfile";
    public static final String REST_COMMAND_URL = "editProfile";
    public static final String PARAM_USER_ID = "userId";

    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        // toString is called on the id, so params must hold PARAM_USER_ID or a
        // NullPointerException is thrown. For example, id 42 gives the path users/42.
        String url = "users/" + params.get(PARAM_USER_ID).toString();

        return new RestUrlWithASFID(url, null, RestUrl.HttpMethod.POST, (String) params.get(BODY_AS_JSON));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<UserVerificationCodeResponse>() {
        }.getType();
    }

}
