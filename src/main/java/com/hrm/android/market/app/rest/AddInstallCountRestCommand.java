/*
 * Builds the POST request that reports an install of one package to the storage server. It passes
 * the caller's JSON text through and expects a boolean scalar result.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class AddInstallCountRestCommand extends RestCommand<Void, GenericScalarResult<Boolean>> {

    public static final String REST_COMMAND_NAME = "appsInstallCount";
    public static final String BODY_AS_JSON = "bodyAsJson";
    public static final String PARAM_PACKAGE_ID = "packageId";

    /**
     * Returns true, matching a path that already begins with Config.storageUrl.
     */
    @Override
    public boolean isBaseUrlProvided() {
        return true;
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // Example: packageId "com.x" gives storageUrl + "/api/apps/com.x/installed"; only this
        // last segment differs from the download-count command.
        String restOperationPath = Config.storageUrl + "/api/apps/" + parameters.get(PARAM_PACKAGE_ID) + "/installed";

        // The BODY_AS_JSON entry must be a String or absent, or the cast throws
        // ClassCastException.
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.POST, (String) parameters.get(BODY_AS_JSON));
    }

    @Override
    public Type getResultType() {
        Type resultType = new TypeToken<GenericScalarResult<Boolean>>() {}.getType();
        return resultType;
    }
}
