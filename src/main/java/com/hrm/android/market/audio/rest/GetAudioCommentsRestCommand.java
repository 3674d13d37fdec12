package com.hrm.android.market.audio.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.app.Comment;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A REST command class responsible for retrieving a list of comments.
 *
 */
public class GetAudioCommentsRestCommand extends RestCommand<Void, CopyOnWriteArrayList<Comment>> {

    /**
     * Contains the constant values for requests
     */
    public final static String REST_COMMAND_NAME = "GetAudioComments";
    public final static String AUDIO_ID = "id";
    public final static String PAGE_SIZE = "pageSize";
    public final static String START_INDEX = "page";
    public final static String USER_ID = "userid";

    /**
     * Creates the {@link RestUrl} where this request should be send to.
     *
     * @param parameters
     *            The parameters, which are needed to call the correct url.
     * @return The {@link RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        // Gets the start index and the size of the page
        final int index = (Integer) parameters.get(START_INDEX);
        final int size = (Integer) parameters.get(PAGE_SIZE);

        // Converts the start index to a page number starting with 1
        final int page = (int) Math.ceil((double) index / size) + 1;

        final String commentEmail = (String) parameters.get(USER_ID);

        StringBuilder commentsResource = new StringBuilder("books/");

        // Gathers all the params to form the URL
        commentsResource.append(parameters.get(AUDIO_ID).toString()).append("/comments");
        commentsResource.append("?page=").append(page);
        commentsResource.append("&pageSize=").append(size);
        // The value stored under USER_ID is sent as the id query parameter; it must be a String or
        // the cast fails, and null is written as "null".
        commentsResource.append("&id=").append(commentEmail);

        final HttpMethod getMethod = HttpMethod.GET;

        final RestUrl url = new RestUrlWithASFID(commentsResource.toString(), null, getMethod, null);
        return url;

    }

    /**
     * Returns the type of the list of {@link CommentDto} objects of the request.
     *
     * @return The type of the list of {@link CommentDto} objects of the request.
     */
    @Override
    public Type getResultType() {
        // Parsed as a list of CommentDto although the declared result holds Comment.
        return new TypeToken<CopyOnWriteArrayList<CommentDto>>() {
        }.getType();
    }

}
