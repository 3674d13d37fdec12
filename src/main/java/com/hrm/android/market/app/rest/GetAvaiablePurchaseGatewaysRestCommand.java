/*
 * Builds a fixed GET request for the billing gateway status, decoded as AvailableGateways.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.AvailableGateways;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetAvaiablePurchaseGatewaysRestCommand extends RestCommand<Void, AvailableGateways> {

    public static final String REST_COMMAND_NAME = "GetAvailableGateways";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        // The parameters map is never read, so every call yields the same billing/gateways/status
        // path.
        String restOperationPath = "billing/gateways/status";
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // The result type is not generic, so the class literal is returned directly.
        return AvailableGateways.class;
    }


}
