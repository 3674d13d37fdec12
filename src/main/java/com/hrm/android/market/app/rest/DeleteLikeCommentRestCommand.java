/*
 * Builds the POST request that sends an unlike for one comment on one app and expects a scalar
 * String result.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class DeleteLikeCommentRestCommand extends RestCommand<Void, GenericScalarResult<String>> {


    public static final String REST_COMMAND_NAME = "deleteLikeComment";

    public static final String PARAM_PACKAGE_ID = "packageId";
    public static final String PARAM_COMMENT_ID = "commentId";


    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Both packageId and commentId must be present, because toString() on a missing entry
        // throws NullPointerException. Example: "com.x" and 7 give "apps/com.x/comments/7/unlike".
        String restOperationPath = "apps/" + parameters.get(PARAM_PACKAGE_ID).toString() + "/comments/" + parameters.get(PARAM_COMMENT_ID).toString() + "/unlike";
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.POST, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = new TypeToken<GenericScalarResult<String>>() {}.getType();
        return resultType;
    }
}
