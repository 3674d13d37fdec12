/*
 * Builds a POST request to a user's bookmarks path: createRestUrl puts the user id into the path
 * and serializes the body entry with Gson, and getResultType has the reply read as a
 * GenericScalarResult of String.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostBookmarkedAppsRestCommand extends RestCommand<Void, GenericScalarResult<String>>{
	
	public static final String PARAM_USER_ID = "userId", BODY_AS_JSON = "bodyAsJson";
	
	public static final String REST_COMMAND_NAME = "bookmarkedApps", REST_COMMAND_URL = "bookmarks";
	
	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {
		// For userId 7 the path is "users/7/bookmarks"; the entry must be present, because
		// toString is called on it.
		String query = "users/"+ map.get(PARAM_USER_ID).toString() + "/" + REST_COMMAND_URL;
		// Unlike the other commands here, the body entry is an object that Gson serializes at this
		// point, not a ready JSON string.
		String body = new Gson().toJson(map.get(BODY_AS_JSON));
		return new RestUrlWithASFID(query, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		return new TypeToken<GenericScalarResult<String>>() {
		}.getType();
	}
	

}
