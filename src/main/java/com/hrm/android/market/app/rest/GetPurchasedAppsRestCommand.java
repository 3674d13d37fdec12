/*
 * Builds a fixed GET request for the purchases list and decodes the reply as PurchasedAppsDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.PurchasedAppsDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetPurchasedAppsRestCommand extends RestCommand<Void, List<App>> {

    public static final String REST_COMMAND_NAME = "getPurchasedApps";
    public static final String REST_COMMAND_URL = "purchasedApps";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        // No parameter is read, so the path is the same on every call; REST_COMMAND_URL plays no
        // part in it.
        String restOperationPath = "billing/purchases";
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // PurchasedAppsDto is not generic, so its class literal needs no TypeToken.
        return PurchasedAppsDto.class;
    }


}
