/*
 * A Volley request that parses a JSON object response while sending a body given as JSON text
 * instead of a JSONObject. getBody encodes that text and uses JsonObjectRequest's own body only
 * when the text is null.
 */
package com.hrm.android.core.network;

import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * JsonObjectRequest (a JSON object response) that sends a ready JSON text body, as given by
 * RestUrl.getBodyAsJson(), which JsonObjectRequest itself can only take as a JSONObject.
 */
public class JsonObjectRequestWithBody extends JsonObjectRequest {

    private final String body;

    /**
     * When body is null, jsonRequest (may be null too) is sent as the body instead.
     */
    public JsonObjectRequestWithBody(int method, String url, String body, JSONObject jsonRequest,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        if (body == null) {
            // Falls back to the body JsonObjectRequest builds from jsonRequest.
            return super.getBody();
        }
        try {
            // Encoded in the same charset that JsonRequest names in its Content-Type header.
            return body.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, PROTOCOL_CHARSET);
            // Returning null leaves the request without a body.
            return null;
        }
    }
}
