/*
 * Builds the POST request that sends charge data to "billing/payment/charge", passing the caller's
 * body through unchanged, and has the reply read as a GenericScalarResult wrapping a
 * PurchaseResponse.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.PurchaseResponse;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostChargeDataRestCommand extends RestCommand<Void, GenericScalarResult<PurchaseResponse>>{
	
	public static final String BODY_AS_JSON = "bodyAsJson";
	
	public static final String REST_COMMAND_NAME = "sendChargeInfo", REST_COMMAND_URL = "billing/payment/charge";
	
	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {
		 
		// The body entry must already be a JSON String, since it is cast rather than serialized; a
		// value of another type fails with ClassCastException.
		String body = (String)map.get(BODY_AS_JSON);
		return new RestUrlWithASFID(REST_COMMAND_URL, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		// The anonymous TypeToken subclass keeps the generic argument, which a plain class literal
		// would lose.
		return new TypeToken<GenericScalarResult<PurchaseResponse>>() {
		}.getType();
	}
	

}
