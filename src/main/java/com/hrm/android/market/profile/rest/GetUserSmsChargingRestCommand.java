/*
 * Describes a GET whose path is billing/expiryCharge followed by the user id taken from params,
 * with the reply typed as ExteraCharge.
 */
package com.hrm.android.market.profile.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.profile.ExteraCharge;

import java.lang.reflect.Type;
import java.util.Map;

public class GetUserSmsChargingRestCommand extends RestCommand<Void, ExteraCharge> {

    public static final String REST_COMMAND_NAME = "smsChrging";
    public static final String REST_COMMAND_URL = "billing/expiryCharge";
    public static final String USER_ID = "userID";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        // The id is joined by string concatenation, so id 7 gives billing/expiryCharge/7, and a
        // missing USER_ID key gives billing/expiryCharge/null rather than an exception.
        String url = REST_COMMAND_URL + "/" + params.get(USER_ID);

        return new RestUrlWithASFID(url, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        return ExteraCharge.class;
    }

}
