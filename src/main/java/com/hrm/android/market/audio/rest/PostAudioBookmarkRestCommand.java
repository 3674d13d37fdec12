package com.hrm.android.market.audio.rest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class responsible for bookmarking audio.
 * 
 */
public class PostAudioBookmarkRestCommand extends RestCommand<Void,GenericScalarResult<String>> {

    public static final String REST_COMMAND_URL = "bookmarks";

    public static final String REST_COMMAND_NAME = "bookmarkedAudio";

    public static final String PARAM_USER_ID = "userId";

    public static final String BODY_AS_JSON = "bodyAsJson";

    /**
     * Creates the {@link com.hrm.android.core.network.RestUrl} where
     * this request should be send to.
     *
     * @param parameters
     *            The parameters, which are needed to call the correct url.
     * @return The {@link com.hrm.android.core.network.RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        // Builds the user's audio bookmark resource path
        final String apiBookMarkRequestResource = "users/" + parameters.get(PARAM_USER_ID).toString() + "/bookmarks/book";

        // Gets the method type
        final HttpMethod postRequest = HttpMethod.POST;

        // The body object is serialised here, so callers pass an object such as
        // AddAudioBookmarksDto, not ready-made JSON text; a null object gives the text "null".
        final String bodyBookmarkAsJson = new Gson().toJson(parameters.get(BODY_AS_JSON));

        // Forms the bookmark URL request
        final RestUrl url = new RestUrlWithASFID(apiBookMarkRequestResource, null, postRequest, bodyBookmarkAsJson);
        return url;

    }

    /**
     * Gets the result type.
     *
     * @return The result type.
     */
    @Override
    public Type getResultType() {
        return new TypeToken<GenericScalarResult<String>>() {
        }.getType();
    }
}
