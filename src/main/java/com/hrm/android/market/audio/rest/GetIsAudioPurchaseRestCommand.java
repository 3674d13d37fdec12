package com.hrm.android.market.audio.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class for checking purchase audio.
 *
 */
public class GetIsAudioPurchaseRestCommand extends RestCommand<Void,GenericScalarResult<Boolean>> {

    public static final String REST_COMMAND_URL = "billing/purchased/book";

    public static final String REST_COMMAND_NAME = "IsAudioPurchased";

    public static final String PARAM_AUDIO_ID = "id";

    /**
     * Create the {@link RestUrl} where this request should be send to.
     *
     * @param parameters The parameters, which are needed to call the correct url.
     * @return The {@link RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        // Builds the purchase check resource path
        final String apiIsBookPurchased = REST_COMMAND_URL + "/" + parameters.get(PARAM_AUDIO_ID);

        // Gets the method type
        final HttpMethod getMethod = HttpMethod.GET;

        // Forms the purchase check URL request
        RestUrl url = new RestUrlWithASFID(apiIsBookPurchased, null, getMethod, null);

        return url;

    }

    /**
     * Returns the result type of this request.
     *
     * @return The result type of this request.
     */
    @Override
    public Type getResultType() {
        // The answer is a boolean wrapped in GenericScalarResult.
        return new TypeToken<GenericScalarResult<Boolean>>() {
        }.getType();
    }
}
