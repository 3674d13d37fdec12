/*
 * Builds the POST request that adds a comment to an app, putting the package id into the path and
 * sending the caller's JSON string as body; the reply is read as a single CommentDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostCommentRestCommand extends RestCommand<Void, CommentDto>{
	
	public static final String PARAM_PACKAGE_ID = "packageId", BODY_AS_JSON = "bodyAsJson";
	
	public static final String REST_COMMAND_NAME = "addComment";
	
	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {
		// For packageId "com.x" the path is "apps/com.x/comments"; the id must be present, because
		// toString is called on it.
		String query = "apps/"+ map.get(PARAM_PACKAGE_ID).toString() + "/comments";
		String body = (String)map.get(BODY_AS_JSON);
		return new RestUrlWithASFID(query, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		// A class literal is enough here because the result type has no type argument to keep.
		return  CommentDto.class;
	}
	

}
