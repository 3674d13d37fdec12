/*
 * Starts an SMS purchase by posting to an app, audio book or in-app SKU endpoint chosen from the
 * type given to setType, which must be called before createRestUrl. The paths match those of the
 * bank purchase command, the caller's JSON string is sent as body, and the reply is read as a
 * GatewayPurchaseInfo.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.billing.model.GatewayPurchaseInfo;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostPurchaseFromSMSRestCommand extends RestCommand<Void, GatewayPurchaseInfo> {

	public static final String BODY_AS_JSON = "bodyAsJson";

	public static final String PARAM_ID = "param-id", SKU_ID = "sku-Id", PARAM_DEVELOPER_PAYLOAD = "developer-payload";

	public static final String REST_COMMAND_NAME = "sendPurchaseAppInfo", REST_COMMAND_URL = "billing/purchase";

	public static final String REST_COMMAND_NAME_INAPP = "sendPurchaseSKUInfo", REST_COMMAND_URL_INAPP = "billing/apps";

	public static final String REST_COMMAND_NAME_AUDIO = "sendPurchaseAudioInfo", REST_COMMAND_URL_AUDIO = "billing/purchase/book";

	private String purchaseType;

	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {

		// Kept local, so each call builds its URL without reference to earlier calls.
		String requestUrl;

		if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL+"/" + map.get(PARAM_ID);
		} else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL_AUDIO+"/" + map.get(PARAM_ID);
		} else {
			// For id 42, SKU "gold" and payload "p1" this yields
			// "billing/apps/42/purchase/sku/gold?apiVersion=3&developerPayload=p1".
			requestUrl = REST_COMMAND_URL_INAPP+"/"+  map.get(PARAM_ID) + "/purchase/sku/" + map.get(SKU_ID)+"?apiVersion="+3+"&developerPayload="+map.get(PARAM_DEVELOPER_PAYLOAD);
		}

		String body = (String) map.get(BODY_AS_JSON);
		return new RestUrlWithASFID(requestUrl, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		return new TypeToken<GatewayPurchaseInfo>() {
		}.getType();
	}

	/**
	 * Must be called before createRestUrl; any value other than the app and audio type strings
	 * selects the SKU endpoint.
	 */
	public void setType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

}
