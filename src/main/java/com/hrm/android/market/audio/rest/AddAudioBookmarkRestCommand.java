package com.hrm.android.market.audio.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.app.User;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class for bookmarking audio.
 *
 */
public class AddAudioBookmarkRestCommand extends RestCommand<Void,GenericScalarResult<String>> {

    public static final String REST_COMMAND_URL = "bookmarks";

    public static final String REST_COMMAND_NAME = "addAudioBookmarkOnServer";

    public static final String PARAM_AUDIO_ID = "id";

    /**
     * Create the {@link com.hrm.android.core.network.RestUrl} where
     * this request should be send to.
     *
     * @param parameters The parameters, which are needed to call the correct url.
     * @return The {@link com.hrm.android.core.network.RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Unlike the other commands this one builds a plain RestUrl rather than a
        // RestUrlWithASFID.
        RestUrl url = null;

        // Gets the current user
        User user = AccountManager.getInstance().getCurrentUser();

        if (user != null) {

            // Builds the user's audio bookmark resource path
            String bookMarkmeResource = "users/" + user.getId() + "/bookmarks/book/" + parameters.get(PARAM_AUDIO_ID);

            // Gets the method type
            HttpMethod postMethod = HttpMethod.POST;

            // Forms the bookmark URL request
            url = new RestUrl(bookMarkmeResource, null, postMethod, null);

        }

        // Null when nobody is signed in; callers must handle a missing URL.
        return url;
    }

    /**
     * Returns the result type of this request.
     *
     * @return The result type of this request.
     */
    @Override
    public Type getResultType() {
        return new TypeToken<GenericScalarResult<String>>() {
        }.getType();
    }
}
