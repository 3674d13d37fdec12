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
 * A REST command class for liking an audio comment.
 *
 */
public class PostLikeAudioCommentRestCommand extends RestCommand<Void,GenericScalarResult<String>> {

   
	/**
	 * Contains the constant values for requests
	 */
    public final static String REST_COMMAND_NAME = "likeAudioComment";   
    public final static String BODY_AS_JSON = "bodyAsJson";    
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
        
        // Both ids are required; a missing one throws from toString.
        final String postLikeAudioCommentPath = "books/" + parameters.get(PARAM_AUDIO_ID).toString() + 
        		"/comments/" + parameters.get(PARAM_COMMENT_ID).toString()+"/like";

        final HttpMethod postMethod = HttpMethod.POST;

        // The body is passed as a String as it stands, so any other type fails the cast.
        final RestUrl url = new RestUrlWithASFID(postLikeAudioCommentPath, null, postMethod, (String)parameters.get(BODY_AS_JSON));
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
