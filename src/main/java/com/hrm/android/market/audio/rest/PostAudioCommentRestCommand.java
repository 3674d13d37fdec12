package com.hrm.android.market.audio.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class responsible for posting/ reply audio comments.
 *
 */
public class PostAudioCommentRestCommand extends RestCommand<Void, CommentDto> {

	

	/**
	 * Contains the constant values for requests
	 */
	public final static String REST_COMMAND_NAME = "addAudioComment";
	public final static String BODY_AS_JSON = "bodyAsJson";
	public final static String PARAM_AUDIO_ID = "id";

	/**
	 * Creates the {@link RestUrl} where this request should be send to.
	 *
	 * @param parameters
	 *            The parameters, which are needed to call the correct url.
	 * @return The {@link RestUrl} to call.
	 */

	@Override
	public RestUrl createRestUrl(Map<String, Object> parameters) {
		// A missing audio id throws from toString.
		String addCommentResource = "books/" + parameters.get(PARAM_AUDIO_ID).toString() + "/comments";
		// Here the body is already JSON text and is cast, not serialised, so a non-String value
		// fails the cast.
		RestUrl url = new RestUrlWithASFID(addCommentResource, null, HttpMethod.POST, (String) parameters.get(BODY_AS_JSON));
		return url;
	}

	/**
	 * Returns the {@link CommentDto} type of the request.
	 *
	 * @return The {@link CommentDto} type of the request.
	 */

	@Override
	public Type getResultType() {

		return CommentDto.class;
	}
}
