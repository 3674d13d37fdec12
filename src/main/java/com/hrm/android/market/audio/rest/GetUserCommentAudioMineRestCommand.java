package com.hrm.android.market.audio.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class responsible for retrieving the current user's comment
 * of this audio.
 *
 */
public class GetUserCommentAudioMineRestCommand extends RestCommand<Void, CommentDto> {

	/**
	 * Contains the constant values for requests
	 */
	public final static String REST_COMMAND_NAME = "GetUserAudioComment";
	public final static String AUDIO_ID = "id";
	public final static String USER_EMAIL = "userEmail";

	/**
	 * Creates the {@link RestUrl} where this request should be send to.
	 *
	 * @param parameters
	 *            The parameters, which are needed to call the correct url.
	 * @return The {@link RestUrl} to call.
	 */
	@Override
	public RestUrl createRestUrl(Map<String, Object> parameters) {

		// Builds the user's own comment resource path
		final String mineCommentUrl = "books/" + parameters.get(AUDIO_ID) + "/comments/mine";

		final HttpMethod getMethod = HttpMethod.GET;

		// Forms the REST URL path
		RestUrl url = new RestUrlWithASFID(mineCommentUrl, null, getMethod, null);

		return url;

	}

	/**
	 * Returns the {@link CommentDto} type of the request.
	 *
	 * @return The {@link CommentDto} type of the request.
	 */
	@Override
	public Type getResultType() {
		// A single comment is expected, not a list.
		return CommentDto.class;
	}

}
