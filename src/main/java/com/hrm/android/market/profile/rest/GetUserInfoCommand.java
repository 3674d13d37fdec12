/*
 * Describes a POST to userinfo with no body and no use of params, with User given as the result
 * type.
 */
package com.hrm.android.market.profile.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.User;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetUserInfoCommand extends RestCommand<Void, List<App>> {

    public static final String REST_COMMAND_NAME = "userinfo";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        return new RestUrlWithASFID("userinfo", null, RestUrl.HttpMethod.POST, null);
    }

    @Override
    public Type getResultType() {
        // A plain class literal is enough here because User is not generic.
        return User.class;
    }

}
