/*
 * Describes the change-password call, a POST to users/change_password. Its body is the JSON string
 * the caller puts in params under BODY_AS_JSON, and its reply is typed as
 * GenericScalarResult<String>.
 */
package com.hrm.android.market.profile.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class ChangePasswordRestCommand extends RestCommand<Void, GenericScalarResult<String>> {

    public static final String REST_COMMAND_NAME = "changePassword";
    public static final String PARAM_OLD_PASSWORD = "oldPassword";
    public static final String PARAM_NEW_PASSWORD = "newPassword";

    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        return new RestUrlWithASFID("users/change_password", null, RestUrl.HttpMethod.POST, (String) params.get(BODY_AS_JSON));
    }

    @Override
    public Type getResultType() {
        // A Gson TypeToken is used because a class literal cannot express the generic String
        // parameter.
        return new TypeToken<GenericScalarResult<String>>() {
        }.getType();
    }

}
