package com.hrm.android.market.audio.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.audio.BookmarkedAudioDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class for the listing of bookmarked audio.
 *
 */
public class GetAudioBookmarkedRestCommand extends RestCommand<Void,BookmarkedAudioDto> {

    public static final String REST_COMMAND_URL = "bookmarks";

    public static final String REST_COMMAND_NAME = "getAudioBookmarkedList";
    
    public final static String PARAM_USER_ID = "userId";


    /**
     * Creates the {@link RestUrl} where this request should be send to.
     *
     * @param parameters
     *            The parameters, which are needed to call the correct url.
     * @return The {@link RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // The user id comes from the parameters, not the signed-in user, so it must be supplied or
        // toString throws.
        final String getUserBookmarksPath = "users/" + parameters.get(PARAM_USER_ID).toString() +  "/bookmarks/book";
        final HttpMethod getMethod = HttpMethod.GET;
        final RestUrl url = new RestUrlWithASFID(getUserBookmarksPath, null, getMethod, null);
        return url;
    }

    /**
     * Returns the {@link BookmarkedAudioDto} type of the request.
     *
     * @return The {@link BookmarkedAudioDto} type of the request.
     */
    @Override
    public Type getResultType() {
        // A plain class is enough here because the result type has no generic parameters.
        return BookmarkedAudioDto.class;
    }
}
