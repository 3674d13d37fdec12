/*
 * Builds a credit purchase request for an app, an audio book or an in-app SKU, and setType must be
 * called first because createRestUrl picks the endpoint from the stored type. The app and audio
 * paths just append the item id, while the in-app path also names the SKU and adds the API
 * version, the developer payload and an optional trial flag as a query. The body is passed through
 * from the map and the reply is read as a CreditPurchaseInfo.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.billing.model.CreditPurchaseInfo;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class PostPurchaseAppRestCommand extends RestCommand<Void, CreditPurchaseInfo> {

	public static final String BODY_AS_JSON = "bodyAsJson";

	public static final String PARAM_ID = "param-Id", SKU_ID = "sku-Id", PARAM_HAS_TRIAL = "param-has-trial",
			PARAM_DEVELOPER_PAYLOAD = "developer-payload";

	public static final String REST_COMMAND_NAME = "PurchaseApp",
			REST_COMMAND_URL = "billing/purchase/credit";

	public static final String REST_COMMAND_NAME_IN_APP = "PurchaseInApp",
			REST_COMMAND_URL_INAPP = "billing/apps";

	public static final String REST_COMMAND_NAME_AUDIO = "PurchaseAudio",
			REST_COMMAND_URL_AUDIO = "billing/purchase/credit/book";

	private String purchaseType;

	/**
	 * Rewritten on every createRestUrl call, so it holds the URL of the latest request built.
	 */
	private String requestUrl;

	@Override
	public RestUrl createRestUrl(Map<String, Object> map) {
	
		if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL_AUDIO + "/" + map.get(PARAM_ID);
		} else if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
			requestUrl = REST_COMMAND_URL + "/" + map.get(PARAM_ID);
		} else {
			// Only the in-app branch reads this entry, and it must be a non-null Boolean, since
			// unboxing null throws.
			boolean hasTrial = (Boolean)map.get(PARAM_HAS_TRIAL);
			// Example: id 42, SKU "gold", payload "p1" and trial true give
			// "billing/apps/42/purchase/credit/sku/gold?apiVersion=3&developerPayload=p1&trial=true";
			// with trial false the last parameter is left off.
			requestUrl = REST_COMMAND_URL_INAPP + "/" + map.get(PARAM_ID)+"/purchase/credit/sku/" + map.get(SKU_ID)+"?apiVersion="+3+"&developerPayload="+map.get(PARAM_DEVELOPER_PAYLOAD)+(hasTrial?"&trial="+hasTrial:"");
		}

		String body = (String) map.get(BODY_AS_JSON);
		return new RestUrlWithASFID(requestUrl, null, RestUrl.HttpMethod.POST, body);
	}

	@Override
	public Type getResultType() {
		return CreditPurchaseInfo.class;
	}

	public void setType(String purchaseType) {
		this.purchaseType = purchaseType;
	}
}
