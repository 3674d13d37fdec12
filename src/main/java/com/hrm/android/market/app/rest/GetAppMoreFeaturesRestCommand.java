/*
 * Builds the GET request for the extra feature data of one app, decoded as FeatureDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.FeatureDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetAppMoreFeaturesRestCommand extends RestCommand<Void, FeatureDto> {

    public static final String REST_COMMAND_NAME = "GetAppMoreFeatures";
    public static final String APP_PACKAGE_ID = "packageId";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Example: packageId "com.x" gives "moreFeatures/com.x"; unlike the apps/... commands,
        // this path has no apps prefix.
        String restOperationPath = "moreFeatures/" + parameters.get(APP_PACKAGE_ID);
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // FeatureDto is not generic, so its class literal serves as the result type without a
        // TypeToken.
        Type resultType = FeatureDto.class;
        return resultType;
    }
}
