/*
 * Builds the GET request that asks whether an app, a book or an in-app SKU is purchased. The
 * branch is chosen by the type set through setType before createRestUrl runs, and every branch
 * decodes a boolean scalar result.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetIsAppPurchasedRestCommand extends RestCommand<Void, GenericScalarResult<Boolean>> {

    public static final String REST_COMMAND_NAME = "IsAppPurchased";
    public static final String REST_COMMAND_NAME_AUDIO = "IsBookPurchased";
    public static final String REST_COMMAND_URL = "billing/purchased";
    public static final String REST_COMMAND_URL_AUDIO = "billing/purchased/book";

    public static final String REST_COMMAND_NAME_INAPP = "IsSKUPurchased";
    public static final String REST_COMMAND_URL_INAPP = "billing/apps";


    public static final String PARAM_ID = "param-Id";
    public static final String SKU_ID = "sku-Id";

    /**
     * Read only by createRestUrl; null, or any value other than the two compared strings, selects
     * the in-app SKU path.
     */
    private String type;

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        String restOperationPath;
      // The comparisons ignore case and put the literal first, so a null type reaches the else
      // branch instead of throwing.
      if("purchase-type-app".equalsIgnoreCase(type)) {
            restOperationPath = REST_COMMAND_URL + "/" + parameters.get(PARAM_ID);
        } else if ("purchase-type-audio".equalsIgnoreCase(type)) {
            restOperationPath = REST_COMMAND_URL_AUDIO + "/" + parameters.get(PARAM_ID);
        }else {
            // Example: id "com.x" and sku "gold" give
            // "billing/apps/com.x/purchased/sku/gold?apiVersion=3"; SKU_ID is read only in this
            // branch.
            restOperationPath = REST_COMMAND_URL_INAPP + "/" + parameters.get(PARAM_ID) + "/purchased" + "/sku" +  "/"   + parameters.get(SKU_ID) + "?apiVersion=3";
        }
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = new TypeToken<GenericScalarResult<Boolean>>() {
        }.getType();
        return resultType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
