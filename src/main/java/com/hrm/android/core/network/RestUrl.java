/*
 * Mutable request description passed from a command to a transport. Before sending, the transport
 * rewrites url to its absolute form and adds its own entries to the headers map.
 */
package com.hrm.android.core.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one HTTP request of a RestCommand: the URL (relative to the factory's base URL unless
 * the command says otherwise), the extra headers, the method and the JSON body.
 */
public class RestUrl {

    /**
     * The HttpURLConnection transport uses each constant's name as the HTTP method string; the
     * Volley transport maps it to Request.Method.
     */
    public enum HttpMethod {
        GET,
        POST,
        DELETE
    }

    private String url;
    private Map<String, String> headers;
    private HttpMethod httpMethod;
    private String bodyAsJson;

    /**
     * A null headers map is replaced with an empty one, since the transport adds the call-type,
     * token and mobile-agent headers to this same map.
     */
    public RestUrl(String url, Map<String, String> headers, HttpMethod httpMethod, String bodyAsJson) {
        this.url = url;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.httpMethod = httpMethod;
        this.bodyAsJson = bodyAsJson;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The transports call this to put the base URL in front; after call() the url is absolute.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live map, not a copy; the transports' buildHeaders writes into it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * The request body as JSON text; null when the request has no body.
     */
    public String getBodyAsJson() {
        return bodyAsJson;
    }
}
