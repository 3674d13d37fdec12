/*
 * Builds the GET request for one page of a developer's apps. It passes the current packageId along
 * and decodes the reply into AppsListDto.
 */
package com.hrm.android.market.app.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.AppsListDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetDeveloperAppsRestCommand extends RestCommand<Void, AppsListDto> {

    public static final String REST_COMMAND_NAME = "getDeveloperApps";

    public static final String PACKAGE_ID = "packageId";
    public static final String START_INDEX = "page";
    public static final String PAGE_SIZE = "pageSize";
    public static final String DEVELOPER_ID = "developerId";
    public static final String DEVELOPER_NAME = "developerName";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        int startIndex = (Integer) parameters.get(START_INDEX);
        int pageSize = (Integer) parameters.get(PAGE_SIZE);
        // Offset to one-based page: offset 0 with size 10 gives 1, offset 10 gives 2, and offset
        // 15 gives ceil(1.5)+1 = 3.
        int newStartIndex = (int) Math.ceil(startIndex / (double) pageSize) + 1;

        // developerId and packageId are concatenated as they are, so a missing entry appears as
        // the text "null" in the query.
        String restOperationPath = "apps?developerId=" + parameters.get(DEVELOPER_ID) + "&packageId=" + parameters.get(PACKAGE_ID) + "&page=" + newStartIndex + "&pageSize=" + pageSize;
        return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        Type resultType = AppsListDto.class;
        return resultType;
    }
}
