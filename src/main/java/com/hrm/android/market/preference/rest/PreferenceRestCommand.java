/*
 * Defines the GET_ABOUT_US command: a GET to "common/aboutus", built with RestUrlWithASFID, whose
 * response is read as a Preference. The dataMap argument is not used.
 */
package com.hrm.android.market.preference.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.RestUrlWithASFID;
import com.hrm.android.market.preference.Preference;

import java.lang.reflect.Type;
import java.util.Map;

public class PreferenceRestCommand extends RestCommand<Void, Preference> {
    public static final String REST_COMMAND_NAME = "GET_ABOUT_US";

    public static final String PREFERENCE_KEY = "key";

    @Override
    public RestUrl createRestUrl(Map<String, Object> dataMap) {
        String url = null;
        // Config.isEn adds "?ln=EN", e.g. "common/aboutus?ln=EN"; otherwise no language parameter
        // is sent.
        if (!Config.isEn)
            url = "common/aboutus";
        else
            url = "common/aboutus?ln=EN";
        return new RestUrlWithASFID(url, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // Tells the REST layer which class to parse the response into.
        return Preference.class;
    }
}
