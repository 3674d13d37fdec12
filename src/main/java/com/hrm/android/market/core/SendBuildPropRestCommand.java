/*
 * Posts the given params as a JSON body to the relative path "asf/generate", with no extra
 * headers, and parses the response as ASFIDDto. The factory selects this command by
 * REST_COMMAND_NAME.
 */
package com.hrm.android.market.core;

import android.util.Log;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class SendBuildPropRestCommand extends RestCommand<Void, ASFIDDto> {

    public final static String REST_COMMAND_NAME = "sendBuildProp";

    public static final String GSF_ID = "gsfId";
    public static final String ASFID = "ASFID";
    public static final String BUILD_PROB = "buildProb";


    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        // Each map entry becomes a JSON field, and the body is also logged under the tag "ASFID".
        JSONObject jsonObject = new JSONObject(params);

        Log.i(ASFID,jsonObject.toString());

        return new RestUrl("asf/generate", null, RestUrl.HttpMethod.POST, jsonObject.toString());
    }



    @Override
    public Type getResultType() {
        return ASFIDDto.class;
    }
}
