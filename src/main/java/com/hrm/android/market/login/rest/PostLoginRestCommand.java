/*
 * Builds an unauthenticated POST to "auth/login" carrying caller-supplied JSON, and declares
 * LoginDTO as the type the response is parsed into.
 */
package com.hrm.android.market.login.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.login.LoginDTO;

import java.lang.reflect.Type;
import java.util.Map;

public class PostLoginRestCommand extends RestCommand<Void, LoginDTO> {


    public static final String REST_COMMAND_NAME = "authenticateUser";
    public static final String REST_COMMAND_URL = "auth/login";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public Type getResultType() {
        return LoginDTO.class;
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        // params must not be null; the body is read from BODY_AS_JSON and must be a String, or the
        // cast throws.
        RestUrl restUrl = new RestUrlWithASFID(REST_COMMAND_URL,
                null,
                RestUrl.HttpMethod.POST,
                (String) params.get(BODY_AS_JSON));
        return restUrl;

    }
}
