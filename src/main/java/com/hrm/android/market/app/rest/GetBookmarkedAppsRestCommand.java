/*
 * Builds the GET request that lists one user's bookmarked apps, decoded as BookmarkedAppsDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.BookmarkedAppsDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetBookmarkedAppsRestCommand extends RestCommand<Void, BookmarkedAppsDto> {

    public static final String REST_COMMAND_NAME = "getBookmarkedAppsList";
    public static final String PARAM_USER_ID = "userId";
    public static final String REST_COMMAND_URL = "bookmarks";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Unlike the add and delete bookmark commands, the user id comes from the userId parameter
        // and not from AccountManager; toString() throws NullPointerException when it is missing.
        // Example: 42 gives "users/42/bookmarks".
        String restOperationPath = "users/" + parameters.get(PARAM_USER_ID).toString() + "/" + REST_COMMAND_URL;
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = BookmarkedAppsDto.class;
        return resultType;
    }
}
