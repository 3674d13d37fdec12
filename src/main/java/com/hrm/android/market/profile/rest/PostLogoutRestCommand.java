/*
 * Describes a POST to auth/logout with no body, and params are not read. The reply is typed as
 * GenericScalarResult<String>, which a Gson TypeToken captures because of its generic parameter.
 */
package com.hrm.android.market.profile.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostLogoutRestCommand extends RestCommand<Void, GenericScalarResult<String>> {

    public static final String REST_COMMAND_NAME = "auth/logout";

    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        return new RestUrlWithASFID("auth/logout", null, RestUrl.HttpMethod.POST, null);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<GenericScalarResult<String>>(){}.getType();
    }

}
