/*
 * REST command that POSTs to apps/multiUpdates, sending a JSON body taken from the request data
 * and reading back a collection of App. It sets X-ACCESS-TOKEN the same way as
 * GetMarketUpdateRestCommand: the user's token when it is non-empty, otherwise a temporary
 * generated one.
 */
package com.hrm.android.market.core;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GetUpdateAppRestCommand extends RestCommand<Void, Collection<App>> {
    public static final String REST_COMMAND_NAME = "getUpdateApps";
    public static final String BODY_AS_JSON = "bodyAsJson";
    public static final String APPS = "apps";
    public static final String STORED_APPS = "stored";

    @Override
    public RestUrl createRestUrl(Map<String, Object> requestData) {
        Map<String, String> headers = new HashMap<String, String>();
        LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();

        if (loginInfo != null && loginInfo.getUser() != null && !TextUtils.isEmpty(loginInfo.getUser().getxAccessToken())){
            headers.put("X-ACCESS-TOKEN", loginInfo.getUser().getxAccessToken());
        }else{
            headers.put("X-ACCESS-TOKEN", Utility.generateTempAccessToken());
        }


        // The body must be stored as a String under bodyAsJson. Any other type throws
        // ClassCastException, and a missing key sends a null body.
        return new RestUrlWithASFID("apps/multiUpdates", headers, RestUrl.HttpMethod.POST, (String) requestData.get(BODY_AS_JSON));
    }

    /**
     * An anonymous TypeToken subclass keeps the generic argument that Collection.class would lose
     * to erasure.
     */
    @Override
    public Type getResultType() {
        // The response is read as a collection of App, matching the declared result type.
        return new TypeToken<Collection<App>>() {
        }.getType();
    }
}
