/*
 * Builds the POST request that likes one comment of an app: both the package id and the comment id
 * go into the path, the body is the caller's JSON string, and the reply is read as a
 * GenericScalarResult of String.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostLikeCommentRestCommand extends RestCommand<Void, GenericScalarResult<String>>{
	
	public static final String PARAM_COMMENT_ID = "commentId", BODY_AS_JSON = "bodyAsJson", PARAM_PACKAGE_ID = "packageId" ;
	
	public static final String REST_COMMAND_NAME = "likeComment";
	
	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {
		// With packageId "app1" and commentId 5 the path is "apps/app1/comments/5/like"; both
		// entries must be present, since toString is called on each.
		String query = "apps/"+ map.get(PARAM_PACKAGE_ID).toString() + "/comments/" + map.get(PARAM_COMMENT_ID).toString() + "/like";
		String body = (String)map.get(BODY_AS_JSON);
		return new RestUrlWithASFID(query, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		return new TypeToken<GenericScalarResult<String>>() {
		}.getType();
	}
	

}
