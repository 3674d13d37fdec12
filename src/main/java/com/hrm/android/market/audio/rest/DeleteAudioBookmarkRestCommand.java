package com.hrm.android.market.audio.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.app.User;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class for deleting a bookmarked audio.
 *
 */
public class DeleteAudioBookmarkRestCommand extends RestCommand<Void,GenericScalarResult<String>> {

    public static final String REST_COMMAND_NAME = "deleteAudioBookmarkedApps";
    
    public static final String REST_COMMAND_URL = "bookmarks";
    
    public final static String PARAM_AUDIO_ID = "id";

    /**
     * Creates the {@link RestUrl} where this request should be send to.
     *
     * @param parameters The parameters, which are needed to call the correct
     *                   url.
     * @return The {@link RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        RestUrl url = null;
        // Gets the current user
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            // Builds the user's audio bookmark resource path
            final String apiBookmarksResource = "users/" + user.getId()  + "/bookmarks/book/" + parameters.get(PARAM_AUDIO_ID);

            // Gets the method type
            final HttpMethod deleteMethod = HttpMethod.DELETE;

            // Forms the bookmark URL request
            url = new RestUrlWithASFID(apiBookmarksResource, null, deleteMethod, null);
        }

        // Null when no user is signed in.
        return url;
    }

    /**
     * Returns the result type of the request.
     *
     * @return The result type of the request.
     */
    @Override
    public Type getResultType() {
        return new TypeToken<GenericScalarResult<String>>() {
        }.getType();
    }
}
