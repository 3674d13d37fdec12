/*
 * Sends one REST call through Volley and reports the outcome to an async callback. call reads the
 * URL and headers from the command, adds the base URL unless the command gives its own, signals
 * onPreCall, then hands off to callRest. callRest picks a JSON array or JSON object request from
 * the HTTP method and whether the command's result type is a collection or map. Each success
 * listener stores the raw body, logs the user out on an "invalid-token" body or else converts and
 * delivers the result, and every listener then drops the callback. The headers map taken from the
 * RestUrl is filled in again by buildHeaders each time Volley asks for headers.
 */
package com.hrm.android.core.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.hrm.android.core.DeviceManager;
import com.hrm.android.core.RequestManager;
import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.core.utility.ReflectionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyAsyncCallImpl<Progress, Result> extends AsyncCall<Progress, Result> {
    /**
     * Set by call and read by the listeners when the response arrives; clearCallback nulls it
     * after the first success or failure is handled.
     */
    private AsyncCallback<Progress, Result> callback;
    /**
     * callRest and the listeners read the result type from this field, so call must set it before
     * callRest runs.
     */
    private RestCommand<Progress, Result> command;
    /**
     * The same map object the RestUrl returned; buildHeaders writes the auth, call-type and
     * mobile-agent entries into it and returns it.
     */
    private Map<String, String> headers;
    Gson gson;
    /**
     * Raw JSON text of the latest successful response; each success listener overwrites it before
     * converting.
     */
    String lastResponse;

    /**
     * Returns the queued Volley request, or null if an IOException is thrown inside the try, which
     * is only printed.
     */
    @Override
    public Request call(String baseUrl, AsyncCallback<Progress, Result> callback, Map<String, Object> params, RestCommand<Progress, Result> command) {
        this.callback = callback;
        this.command = command;
        gson = new Gson();
        RestUrl restUrl = command.createRestUrl(params);
        this.headers = restUrl.getHeaders();
        if (!command.isBaseUrlProvided()) {
            restUrl.setUrl(baseUrl + "/" + restUrl.getUrl());
        }
        try {
            // Runs before the request is built or queued, so the callback sees onPreCall before
            // any success or failure.
            this.callback.onPreCall();
            Log.i("url", restUrl.getUrl());
            return callRest(restUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one of five request shapes: GET or POST, each as array or object, plus DELETE, which
     * always expects a JSON object; any other method leaves request null. The request gets the
     * retry policy and goes onto the shared queue.
     */
    @Override
    public Request callRest(RestUrl restUrl) {
        Request request;
        switch (restUrl.getHttpMethod()) {
            case GET:
                // isCollection is also true for Map types, so a Map result type takes the JSON
                // array branch; e.g. List<Foo> gives a JsonArrayRequest and Foo gives a
                // JsonObjectRequest.
                if (ReflectionUtil.isCollection(command.getResultType())) {

                    // Request a JSON array response from the provided URL.
                    JsonArrayRequest getRequest = new JsonArrayRequest(restUrl.getUrl(),
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    lastResponse = response.toString();
                                    Log.i("Volley onResponse :", lastResponse);
                                    // A plain substring test on the whole body, so the marker
                                    // anywhere in the response triggers logout and the callback
                                    // gets neither success nor failure.
                                    if (lastResponse.contains("invalid-token")) {
                                        AccountManagement.getInstance().logoutApp();
                                    } else {
                                        Result result = convertResult(lastResponse, command.getResultType());
                                        // A null conversion result is dropped, so the callback
                                        // hears nothing for this response.
                                        if (result != null) {
                                            callback.onCallSuccess(result);
                                        }
                                    }
                                    // Releases the callback after one response; later deliveries
                                    // on this instance would find it null.
                                    clearCallback();

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // logError is only reached when the error carries a message,
                                    // but the failure below is forwarded either way.
                                    if (error.getMessage() != null) logError(error);
                                    if (error != null && error.networkResponse != null) {
                                        Log.d("Volley GET on Error: ", "error.networkResponse.statusCode: " + error.networkResponse);

                                    }

                                    callback.onCallFailure(error);
                                    clearCallback();
                                }
                            })

                    {
                        // Headers are built when Volley sends the request, so the token current at
                        // that moment is used, not the one at construction.
                        @Override
                        public Map<String, String> getHeaders() {
                            return buildHeaders();
                        }
                    };
                    ;

                    request = getRequest;
                } else {

                    JsonObjectRequest getRequest = new JsonObjectRequest(restUrl.getUrl(), null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    lastResponse = response.toString();
                                    Log.i("Volley onResponse :", lastResponse);
                                    if (lastResponse.contains("invalid-token")) {
                                        AccountManagement.getInstance().logoutApp();
                                    } else {
                                        Result result = convertResult(lastResponse, command.getResultType());
                                        if (result != null) {
                                            callback.onCallSuccess(result);
                                        }
                                    }
                                    clearCallback();

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (error.getMessage() != null) logError(error);
                                    if (error.networkResponse != null) {
                                        Log.d("onErrorResponse", "error.networkResponse.statusCode: " + error.networkResponse.statusCode);
                                    }
                                    callback.onCallFailure(error);
                                    clearCallback();
                                }
                            })

                    {
                        @Override
                        public Map<String, String> getHeaders() {
                            return buildHeaders();
                        }
                    };
                    ;

                    request = getRequest;
                }

                break;
            case POST:
            {


                // The body is serialized once and passed as a string to whichever POST request
                // type is chosen below.
                String params = restUrl.getBodyAsJson();
                if (ReflectionUtil.isCollection(command.getResultType())) {

                    JsonArrayRequest postRequest = new JsonArrayRequestWithBody(Request.Method.POST, restUrl.getUrl(), params, null,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    lastResponse = response.toString();
                                    Log.i("Volley onResponse :", lastResponse);
                                    if (lastResponse.contains("invalid-token")) {
                                        AccountManagement.getInstance().logoutApp();
                                    } else {
                                        Result result = convertResult(lastResponse, command.getResultType());
                                        if (result != null) {
                                            callback.onCallSuccess(result);
                                        }
                                    }
                                    clearCallback();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (error.getMessage() != null) logError(error);
                                    if (error.networkResponse != null) {
                                        Log.d("onErrorResponse test", "error.networkResponse.statusCode: " + error.networkResponse.statusCode);
                                    }
                                    callback.onCallFailure(error);
                                    clearCallback();
                                }
                            })

                    {
                        @Override
                        public Map<String, String> getHeaders() {
                            return buildHeaders();
                        }
                    };
                    ;


                    request = postRequest;
                } else {

                    JsonObjectRequest postRequest = new JsonObjectRequestWithBody(Request.Method.POST, restUrl.getUrl(), params, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    lastResponse = response.toString();
                                    Log.i("Volley onResponse :", lastResponse);
                                    if (lastResponse.contains("invalid-token")) {
                                        AccountManagement.getInstance().logoutApp();
                                    } else {
                                        Result result = convertResult(lastResponse, command.getResultType());
                                        if (result != null) {
                                            callback.onCallSuccess(result);
                                        }
                                    }
                                    clearCallback();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (error.getMessage() != null) logError(error);
                                    if (error.networkResponse != null) {
                                        Log.d("onErrorResponse", "error.networkResponse.statusCode: " + error.networkResponse.statusCode);
                                    }
                                    callback.onCallFailure(error);
                                    clearCallback();
                                }
                            })

                    {
                        @Override
                        public Map<String, String> getHeaders() {
                            return buildHeaders();
                        }
                    };
                    ;


                    request = postRequest;
                }


            }
            break;
            case DELETE:
                // DELETE sends no body and always parses a JSON object, whatever the command's
                // result type is.
                JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.DELETE, restUrl.getUrl(), (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                lastResponse = response.toString();
                                Log.i("Volley onResponse :", lastResponse);
                                if (lastResponse.contains("invalid-token")) {
                                    AccountManagement.getInstance().logoutApp();
                                } else {
                                    Result result = convertResult(lastResponse, command.getResultType());
                                    if (result != null) {
                                        callback.onCallSuccess(result);
                                    }
                                }
                                clearCallback();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error.getMessage() != null) logError(error);
                                if (error.networkResponse != null) {
                                    Log.d("onErrorResponse", "error.networkResponse.statusCode: " + error.networkResponse.statusCode);
                                }
                                callback.onCallFailure(error);
                                clearCallback();
                            }
                        })

                {
                    @Override
                    public Map<String, String> getHeaders() {
                        return buildHeaders();
                    }
                };
                ;


                request = deleteRequest;
                break;
            default:
                request = null;
        }
        Log.i("Volley  -> : ", "Adding to queue");
        // Volley's DefaultRetryPolicy: 30000 ms initial timeout, one retry, backoff multiplier
        // 1.0, so the retry's timeout grows to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Start the request
        RequestManager.getRequestQueue().add(request);
        return request;
    }

    private void clearCallback() {
        callback = null;
    }

    /**
     * Logs the message, the localized message and, when a network response with data exists, the
     * status code and the body decoded as UTF-8; an empty body is not logged.
     */
    private void logError(VolleyError error) {
        Log.i("Volley onErrorResponse Message:", error.getMessage());
        Log.i("Volley onErrorResponse LMessage:", error.getLocalizedMessage());
        String body = "";
        //get status code here
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                Log.i("Volley onErrorResponse statusCode:", "" + error.networkResponse.statusCode);
                Log.i("Volley onErrorResponse networkResponse.data:", error.networkResponse.data.toString());

                body = new String(error.networkResponse.data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(body)) {
            Log.i("Volley onErrorResponse body:", body);
        }
    }

    /**
     * Mutates and returns the shared headers map; with a token "abc" it adds X-AUTH-TOKEN "abc"
     * and Authorization "Bearer abc", and it always sets call-type "rest" and mobile-agent.
     */
    private Map<String, String> buildHeaders() {
        Log.i("Volley  -> key-CALL_TYPE: ", "call-type");
        Log.i("Volley -> value-CALL_TYPE:", "rest");

        if (AccountManagement.getInstance().getToken() != null) {
            headers.put("X-AUTH-TOKEN", AccountManagement.getInstance().getToken());
            headers.put("Authorization", "Bearer " + AccountManagement.getInstance().getToken());

        }
        headers.put("call-type", "rest");
        String mobileAgentHeader = DeviceManager.getInstance().getMobileAgentHeaderValue();
        // The agent value is concatenated with "" so a null value still logs as "null".
        Log.d("mobileAgentHeader", mobileAgentHeader + "");
        headers.put("mobile-agent", mobileAgentHeader);
        return headers;
    }

}
