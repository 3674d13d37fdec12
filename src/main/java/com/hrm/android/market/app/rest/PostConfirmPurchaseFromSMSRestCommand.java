/*
 * Confirms an SMS purchase by posting a transaction PIN and a user id, with the endpoint chosen
 * from a purchase type that setType must store before createRestUrl runs. Unlike the other
 * purchase commands, the body is built here as a JSON object from two map entries rather than
 * taken ready-made from the map. The reply is read as a GatewayPurchaseInfo.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.billing.model.GatewayPurchaseInfo;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostConfirmPurchaseFromSMSRestCommand extends RestCommand<Void, GatewayPurchaseInfo> {

	public static final String BODY_AS_JSON = "bodyAsJson";

	public static final String REST_COMMAND_NAME = "sendConfirmPurchaseAppInfo", REST_COMMAND_URL = "billing/charging/acceptOtp";

	public static final String REST_COMMAND_NAME_INAPP = "sendConfirmPurchaseSKUInfo", REST_COMMAND_URL_INAPP = "billing/charging/sku/acceptOtp";

	public static final String REST_COMMAND_NAME_AUDIO = "sendConfirmPurchaseAudioInfo", REST_COMMAND_URL_AUDIO = "billing/charging/book/acceptOtp";

	/**
	 * Set by setType and read on each createRestUrl call; it stays null until set.
	 */
	private String purchaseType;

	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {

		String requestUrl;

		// The comparison ignores case and is made on the literal, so a null or unknown type
		// matches neither branch and falls to the SKU endpoint.
		if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL;
		} else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL_AUDIO;
		} else {
			requestUrl = REST_COMMAND_URL_INAPP;
		}

		String body = "";
		try {
			JSONObject object = new JSONObject();
			// Only these two map entries go into the body; the bodyAsJson entry is not read by
			// this command.
			object.put("transactionPIN", map.get("transactionPIN"));
			object.put("userId", map.get("userId"));
			body = object.toString();
		} catch (JSONException e) {

		}

		return new RestUrlWithASFID(requestUrl, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		return new TypeToken<GatewayPurchaseInfo>() {
		}.getType();
	}

	public void setType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

}
