/*
 * A Volley request that parses a JSON array response but takes its request body as ready JSON
 * text, so the body's shape need not match the response's. getBody returns that text's bytes and
 * falls back to JsonArrayRequest's own body when no text is given.
 */
package com.hrm.android.core.network;

import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

/**
 * JsonArrayRequest (a JSON array response) that sends a JSON text body, e.g. a JSON object, which
 * JsonArrayRequest itself can only send as a JSONArray.
 */
public class JsonArrayRequestWithBody extends JsonArrayRequest {

    private final String body;

    /**
     * When body is null, jsonRequest (may be null too) is sent as the body instead.
     */
    public JsonArrayRequestWithBody(int method, String url, String body, JSONArray jsonRequest,
                                    Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        if (body == null) {
            // Falls back to the body JsonArrayRequest builds from the jsonRequest array.
            return super.getBody();
        }
        try {
            // PROTOCOL_CHARSET is the charset JsonRequest uses and declares in its Content-Type,
            // so the bytes match that header.
            return body.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, PROTOCOL_CHARSET);
            // A null body means Volley writes no request body.
            return null;
        }
    }
}
