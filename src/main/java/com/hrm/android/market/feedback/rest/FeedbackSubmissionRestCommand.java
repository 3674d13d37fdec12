/*
 * Describes the feedback submission call: a POST whose body is a JSON string the caller has
 * already serialized and stored under BODY_AS_JSON, with the reply read as a GenericScalarResult
 * of Boolean.
 */
package com.hrm.android.market.feedback.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class FeedbackSubmissionRestCommand
        extends RestCommand<Void, Boolean> {

    public static final String REST_COMMAND_NAME = "contactus";
    public static final String BODY_AS_JSON = "bodyAsJson";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        // If BODY_AS_JSON is missing from params, the cast passes null through as the body.
        return new RestUrlWithASFID("common/contactus", null, RestUrl.HttpMethod.POST, (String) params.get(BODY_AS_JSON));
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the Boolean type argument at runtime so Gson can
        // parse the generic result.
        return new TypeToken<GenericScalarResult<Boolean>>() {
        }.getType();
    }
}
