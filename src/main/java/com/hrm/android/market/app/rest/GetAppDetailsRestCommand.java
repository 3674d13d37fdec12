/*
 * Builds the GET request for one app's details and decodes the reply as AppDetailsDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetAppDetailsRestCommand extends RestCommand<Void, AppDetailsDto> {

    public static final String REST_COMMAND_NAME = "GetAppDetails";
    public static final String APP_PACKAGE_ID = "packageId";



    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Example: packageId "com.x" gives "apps/com.x/new"; a missing packageId becomes the text
        // "null" through string concatenation.
        String restOperationPath = "apps/" + parameters.get(APP_PACKAGE_ID) + "/new";
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // A class literal is enough here, since AppDetailsDto has no type arguments to preserve.
        Type resultType = AppDetailsDto.class;
        return resultType;
    }
}
