/*
 * REST command that sends a GET to market/update with an X-ACCESS-TOKEN header and reads the
 * response as a SimpleApp. The token is the logged-in user's when it is non-empty; otherwise a
 * temporary one comes from Utility, so the call still carries a token when no one is signed in.
 */
package com.hrm.android.market.core;

import android.text.TextUtils;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GetMarketUpdateRestCommand extends RestCommand<Void, SimpleApp> {

    public static final String REST_COMMAND_NAME = "checkMarketUpdate";
    public static final String BODY_AS_JSON = "bodyAsJson";

    /**
     * requestData is not read here. The request has no body, and no query parameters are added.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> requestData) {
        Map<String, String> headers = new HashMap<String, String>();
        LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();

        if (loginInfo != null && loginInfo.getUser() != null && !TextUtils.isEmpty(loginInfo.getUser().getxAccessToken())){
            headers.put("X-ACCESS-TOKEN", loginInfo.getUser().getxAccessToken());
        }else{
            headers.put("X-ACCESS-TOKEN", Utility.generateTempAccessToken());
        }

        return new RestUrlWithASFID("market/update", headers, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        return SimpleApp.class;
    }
}
