/*
 * Builds the GET request for one app's comments/mine endpoint and decodes the reply as a single
 * CommentDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetUserCommentsRestCommand extends RestCommand<Void, CommentDto> {


    public static final String REST_COMMAND_NAME = "GetUserAppComment";
    public static final String USER_EMAIL = "userEmail";
    public static final String APP_VERSION_CODE = "installedAppVersionCode";
    public static final String PACKAGE_ID = "packageId";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Only packageId is read, and the path carries no user id. Example: "com.x" gives
        // "apps/com.x/comments/mine".
        String restOperationPath = "apps/" + parameters.get(PACKAGE_ID) + "/comments/mine";
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // A class literal is enough here, since CommentDto is not generic.
        Type resultType = CommentDto.class;
        return resultType;
    }
}
