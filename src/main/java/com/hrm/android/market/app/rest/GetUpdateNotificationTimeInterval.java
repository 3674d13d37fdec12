/*
 * Builds a fixed GET request for the update-notification delay setting, decoded as
 * UpdateIntervalDto.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.UpdateIntervalDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

public class GetUpdateNotificationTimeInterval extends RestCommand<Void, UpdateIntervalDto> {

    public static final String REST_COMMAND_NAME = "GetUpdateNotificationTimeInterval";

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {
        // The parameters map is ignored, so the path is the same on every call.
        return new RestUrlWithASFID("common/updateNotificationDelay", null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // UpdateIntervalDto has no type arguments, so this TypeToken yields the same type as its
        // class literal.
        return new TypeToken<UpdateIntervalDto>() {
        }.getType();
    }
}
