/*
 * Builds the GET request for one page of apps related to a given package, decoded as AppsListDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.AppsListDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetRelatedAppsRestCommand extends RestCommand<Void, AppsListDto> {

    public static final String REST_COMMAND_NAME = "getRelatedAppsList";
    public static final String APP_NAME = "appName";
    public static final String PACKAGE_ID = "packageId";
    public static final String START_INDEX = "page";
    public static final String PAGE_SIZE = "pageSize";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        int startIndex = (Integer) parameters.get(START_INDEX);
        int pageSize = (Integer) parameters.get(PAGE_SIZE);
        // Offset to one-based page: offset 0 with size 12 gives 1, offset 12 gives 2, and offset
        // 13 gives ceil(13/12.0)+1 = 3. START_INDEX and PAGE_SIZE must hold Integer values.
        int newStartIndex = (int)Math.ceil(startIndex / (double)pageSize) + 1;

        // Example: packageId "com.x", page 2 and size 12 give
        // "apps/com.x/related?page=2&pageSize=12".
        String restOperationPath = "apps/" + parameters.get(PACKAGE_ID) + "/related?page=" + newStartIndex + "&pageSize=" + pageSize;
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = AppsListDto.class;
        return resultType;
    }
}
