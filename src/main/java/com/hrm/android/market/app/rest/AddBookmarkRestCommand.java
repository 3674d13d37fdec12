/*
 * Builds the POST request that adds one package to the current user's bookmarks. It reads the user
 * from AccountManager and decodes the reply as a GenericScalarResult of String.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.User;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Type;
import java.util.Map;

public class AddBookmarkRestCommand extends RestCommand<Void, GenericScalarResult<String>> {

    public static final String REST_COMMAND_NAME = "addBookmarkOnServer";
    public static final String PARAM_PACKAGE_ID = "packageId";
    public static final String REST_COMMAND_URL = "bookmarks";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Stays null when AccountManager reports no current user, so the caller then gets a null
        // RestUrl instead of a request.
        RestUrlWithASFID restUrl = null;

        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            // Example: user id 42 and packageId "com.x" give "users/42/bookmarks/com.x"; a missing
            // packageId is concatenated as the text "null".
            String restOperationPath = "users/" + user.getId() + "/" + REST_COMMAND_URL + "/" + parameters.get(PARAM_PACKAGE_ID);
            restUrl = new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.POST, null);
        }

        return restUrl;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the String type argument, which a plain class
        // literal would lose to erasure.
        Type resultType = new TypeToken<GenericScalarResult<String>>() {
        }.getType();
        return resultType;
    }
}
