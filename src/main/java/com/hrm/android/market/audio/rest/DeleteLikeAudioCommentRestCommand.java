package com.hrm.android.market.audio.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class for unliking an audio comment.
 *
 */
public class DeleteLikeAudioCommentRestCommand extends RestCommand<Void, GenericScalarResult<String>> {

   
    public final static String REST_COMMAND_NAME = "deleteLikeAudioComment";
   
    public final static String PARAM_AUDIO_ID = "id";
    
    public final static String PARAM_COMMENT_ID = "commentId";

    /**
     * Creates the {@link RestUrl} where this request should be send to.
     *
     * @param parameters
     *            The parameters, which are needed to call the correct url.
     * @return The {@link RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        
        // Unliking is a POST to an unlike path, not a DELETE; either id missing throws a
        // NullPointerException from toString.
        final String postUnLikeAudioCommentPath = "books/" + parameters.get(PARAM_AUDIO_ID).toString() + 
        		"/comments/" + parameters.get(PARAM_COMMENT_ID).toString()+"/unlike";

        final HttpMethod postMethod = HttpMethod.POST;

        // No body is sent with this request.
        final RestUrl url = new RestUrlWithASFID(postUnLikeAudioCommentPath, null, postMethod, null);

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
