/*
 * Builds the GET request for one page of an app's comments. It turns a zero-based item offset into
 * the server's one-based page number and decodes the reply as a list of CommentDto.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.Comment;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GetCommentsRestCommand extends RestCommand<Void, CopyOnWriteArrayList<Comment>> {

    public static final String REST_COMMAND_NAME = "GetAppComments";
    public static final String USER_ID = "userid";
    public static final String USER_EMAIL = "userEmail";
    public static final String APP_VERSION_CODE = "installedAppVersionCode";
    public static final String PACKAGE_ID = "packageId";
    public static final String START_INDEX = "page";
    public static final String PAGE_SIZE = "pageSize";


    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // START_INDEX and PAGE_SIZE must both hold Integer values; a missing one throws
        // NullPointerException on unboxing.
        int startIndex = (Integer) parameters.get(START_INDEX);
        int pageSize = (Integer) parameters.get(PAGE_SIZE);
        // Worked cases: offset 0 with size 20 gives 1, offset 20 gives 2, and offset 25 rounds up
        // to ceil(1.25)+1 = 3. The double division keeps the fraction for the ceiling.
        int newStartIndex = (int)Math.ceil(startIndex / (double)pageSize) + 1;
        String userId = parameters.get(USER_ID).toString();
        // The user id is sent as the id query value; a missing userid or packageId throws
        // NullPointerException at toString().
        String restOperationPath = "apps/" + parameters.get(PACKAGE_ID).toString() + "/comments?page=" + newStartIndex + "&pageSize=" + pageSize + "&id=" + userId;
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = new TypeToken<CopyOnWriteArrayList<CommentDto>>(){}.getType();
        return resultType;
    }
}
