/*
 * Builds the purchase request used for bank payment, choosing among app, audio book and in-app SKU
 * endpoints by the type stored through setType, which must run before createRestUrl. App and audio
 * paths append only the item id; the in-app path also names the SKU and adds API version 3 and the
 * developer payload as query parameters. The caller's JSON string is posted unchanged and the
 * reply is read as a GenericScalarResult of PurchaseResponse.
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

public class PostPurchaseFromBankRestCommand extends RestCommand<Void, GenericScalarResult<PurchaseResponse>> {

	public static final String BODY_AS_JSON = "bodyAsJson";

	public static final String PARAM_ID = "param-id", SKU_ID = "sku-Id", PARAM_DEVELOPER_PAYLOAD = "developer-payload";

	public static final String REST_COMMAND_NAME = "sendPurchaseAppInfoForBank",
			REST_COMMAND_URL = "billing/purchase";

	public static final String REST_COMMAND_NAME_AUDIO = "sendPurchaseAudioInfoForBank",
			REST_COMMAND_URL_AUDIO = "billing/purchase/book";

	public static final String REST_COMMAND_NAME_INAPP = "sendPurchaseInAppInfoForBank",
			REST_COMMAND_URL_INAPP = "billing/apps";

	private String purchaseType;

	/**
	 * Package-private and overwritten by each createRestUrl call, so it keeps the last URL built.
	 */
	String requestUrl = "";

	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {

		// A null or unknown type falls to the in-app branch, since equalsIgnoreCase on the literal
		// returns false for it.
		if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL + "/" + map.get(PARAM_ID);
		} else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL_AUDIO + "/" + map.get(PARAM_ID);
		} else {
			// Example: id 42, SKU "gold" and payload "p1" give
			// "billing/apps/42/purchase/sku/gold?apiVersion=3&developerPayload=p1"; a missing
			// entry appears as "null" in the string.
			requestUrl = REST_COMMAND_URL_INAPP + "/" + map.get(PARAM_ID) + "/purchase/sku/" + map.get(SKU_ID)
					+ "?apiVersion=" + 3 + "&developerPayload=" + map.get(PARAM_DEVELOPER_PAYLOAD);
		}

		String body = (String) map.get(BODY_AS_JSON);
		return new RestUrlWithASFID(requestUrl, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		return new TypeToken<GenericScalarResult<PurchaseResponse>>() {
		}.getType();
	}

	public void setType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

}
