package com.hrm.android.market.audio.rest;

import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.core.network.RestUrl.HttpMethod;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A REST command class for retrieving audio details.
 *
 */
public class GetAudioDetailRestCommand extends RestCommand<Void,AudioDetailDto> {

    public final static String REST_COMMAND_NAME = "GetAudioDetails";

    public final static String AUDIO_ID = "id";

    /**
     * Creates the {@link RestUrl} where this request should be send to.
     *
     * @param parameters
     *            The parameters, which are needed to call the correct url.
     * @return The {@link RestUrl} to call.
     */
    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        // A missing id yields the text "null" in the path rather than an exception.
        final String getAudioDetailUrlPath = "books/" + parameters.get(AUDIO_ID);

        final HttpMethod getMethod = HttpMethod.GET;

        final RestUrl url = new RestUrlWithASFID(getAudioDetailUrlPath, null, getMethod, null);

        return url;

    }

    /**
     * Returns the {@link AudioDetailDto} type of the request.
     *
     * @return The {@link AudioDetailDto} type of the request.
     */
    @Override
    public Type getResultType() {
        // The whole body is parsed as a single AudioDetailDto.
        return AudioDetailDto.class;
    }

}
