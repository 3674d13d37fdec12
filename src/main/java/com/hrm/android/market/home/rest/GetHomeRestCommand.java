/*
 * Describes the REST call that fetches home screen data: a GET on the "common/home" path built as
 * a RestUrlWithASFID, ignoring the passed parameters, with the response read as a HomeDto.
 */
package com.hrm.android.market.home.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.home.model.HomeDto;

import java.lang.reflect.Type;
import java.util.Map;

public class GetHomeRestCommand extends RestCommand<Void, HomeDto> {
    public static final String REST_COMMAND_NAME = "home";

    @Override
    public RestUrl createRestUrl(Map<String, Object> param) {
        return new RestUrlWithASFID("common/home", null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        return HomeDto.class;
    }

}
