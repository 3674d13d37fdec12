/*
 * Implements AsyncCall over HttpURLConnection. call() resolves the full URL, runs onPreCall and
 * hands over to callRest. callRest captures the callback and result type, creates a CallHandle and
 * submits one task to a shared pool of four threads. That task retries once on socket timeout and
 * turns transport exceptions and non-2xx statuses into VolleyError subclasses. It then checks the
 * body's JSON shape, converts it with Gson, and posts to the main thread through deliverSuccess or
 * deliverFailure. Both check the handle's cancel flag on the main thread just before calling back.
 */
package com.hrm.android.core.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.hrm.android.core.DeviceManager;
import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.core.utility.ReflectionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transport over HttpURLConnection, chosen when Config.ASYNC_CALL_TYPE is HTTP_CLIENT. It behaves
 * like VolleyAsyncCallImpl: the same headers, the same timeout and retry, the same JSON shapes,
 * and VolleyError subclasses for failures. The request runs on a pool thread; the result or the
 * error is handed to the callback on the main thread.
 * One instance serves one call: callback and command are overwritten by each call().
 */
public class HttpClientAsyncCallImpl<Progress, Result> extends AsyncCall<Progress, Result> {

    // 30 second timeout and one retry after a timeout, as VolleyAsyncCallImpl's retry policy.
    private static final int TIMEOUT_MS = 30000;
    /**
     * With MAX_RETRIES at 1 the loop makes at most two attempts: a timeout on attempt 0 is logged
     * and retried, and a timeout on attempt 1 becomes TimeoutError.
     */
    private static final int MAX_RETRIES = 1;
    // Four threads, as many as Volley's network dispatchers.
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * A Handler on the main looper; every AsyncCallback method after onPreCall runs through it,
     * never on a pool thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by call() and read by callRest(), which then clears it, so callRest relies on call()
     * having run just before.
     */
    private AsyncCallback<Progress, Result> callback;
    /**
     * Unlike callback, this is not cleared; callRest reads its result type.
     */
    private RestCommand<Progress, Result> command;

    @Override
    public Request call(String baseUrl, AsyncCallback<Progress, Result> callback, Map<String, Object> params, RestCommand<Progress, Result> command) {
        this.callback = callback;
        this.command = command;
        RestUrl restUrl = command.createRestUrl(params);
        // Unless the command supplies a full URL, its relative path is joined to baseUrl with
        // one "/", as in VolleyAsyncCallImpl.
        if (!command.isBaseUrlProvided()) {
            // E.g. base "b" and url "users/1" give "b/users/1"; a trailing slash on the base or a
            // leading one on the url would give "//".
            restUrl.setUrl(baseUrl + "/" + restUrl.getUrl());
        }
        try {
            this.callback.onPreCall();
        } catch (IOException e) {
            // As in VolleyAsyncCallImpl: nothing is sent and no further callback follows.
            e.printStackTrace();
            // The caller then gets null instead of a Request and has nothing to cancel.
            return null;
        }
        Log.i("url", restUrl.getUrl());
        return callRest(restUrl);
    }

    /**
     * Starts the request on a pool thread and returns at once. The returned Request is only a
     * handle for the caller: it is never queued, and once it is cancelled no callback runs.
     */
    @Override
    public Request callRest(final RestUrl restUrl) {
        // Copied into a local because the pool task outlives this method and the fields can be
        // overwritten by a later call() on the same instance.
        final AsyncCallback<Progress, Result> callback = this.callback;
        final Type resultType = command.getResultType();
        // DELETE always expects a JSON object response; GET and POST expect an array when the
        // result type is a Collection or Map, as in VolleyAsyncCallImpl.
        final boolean expectsArray = restUrl.getHttpMethod() != RestUrl.HttpMethod.DELETE
                && ReflectionUtil.isCollection(resultType);
        // The method is mapped to Volley's Request.Method constant, so the handle reports the same
        // method and URL as the real request.
        final CallHandle handle = new CallHandle(toVolleyMethod(restUrl.getHttpMethod()), restUrl.getUrl());
        // The callback is only held by the pool task from here on.
        this.callback = null;

        Log.i("HttpClient  -> : ", "Adding to pool");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VolleyError error = null;
                String lastResponse = null;
                NetworkResponse response = null;
                // Loops until a response or an error exists. Only a timeout on the first attempt
                // leaves both null and goes round again, so at most MAX_RETRIES + 1 attempts are
                // made.
                for (int attempt = 0; response == null && error == null; attempt++) {
                    try {
                        response = perform(restUrl);
                    } catch (SocketTimeoutException e) {
                        if (attempt >= MAX_RETRIES) {
                            error = new TimeoutError();
                        } else {
                            Log.i("HttpClient retry", restUrl.getUrl());
                        }
                    } catch (ConnectException e) {
                        // ConnectException and UnknownHostException are caught before IOException,
                        // their superclass, become NoConnectionError, and are never retried.
                        error = new NoConnectionError(e);
                    } catch (UnknownHostException e) {
                        error = new NoConnectionError(e);
                    } catch (IOException e) {
                        // Any other IO failure, including one while reading the body in perform,
                        // ends the loop with NetworkError.
                        error = new NetworkError(e);
                    }
                }
                if (error == null) {
                    // Every status outside 200..299 goes to toError, e.g. 404 gives ClientError
                    // and 500 gives ServerError, each carrying the whole NetworkResponse.
                    if (response.statusCode < 200 || response.statusCode > 299) {
                        error = toError(response);
                    } else {
                        try {
                            // Decoded as UTF-8 whatever charset the response declares.
                            String text = new String(response.data, "utf-8");
                            // The text is read back through org.json, as Volley's JSON requests
                            // do, so a body of the other shape (or no JSON at all) is a
                            // ParseError.
                            lastResponse = expectsArray ? new JSONArray(text).toString() : new JSONObject(text).toString();
                        } catch (IOException e) {
                            // new String with a charset name declares
                            // UnsupportedEncodingException, an IOException, which is reported as
                            // ParseError like a JSON shape error.
                            error = new ParseError(e);
                        } catch (JSONException e) {
                            error = new ParseError(e);
                        }
                    }
                }
                if (error != null) {
                    // Only errors built by toError carry a networkResponse; those made from
                    // exceptions or from a timeout have none.
                    if (error.networkResponse != null) {
                        Log.d("HttpClient onErrorResponse", "error.networkResponse.statusCode: " + error.networkResponse.statusCode);
                    }
                    deliverFailure(handle, callback, error);
                } else {
                    Log.i("HttpClient onResponse :", lastResponse);
                    // Any response whose text contains "invalid-token" logs the user out instead
                    // of delivering a result, as in VolleyAsyncCallImpl.
                    boolean invalidToken = lastResponse.contains("invalid-token");
                    // Conversion runs on the pool thread, so Gson's work stays off the main
                    // thread; with an invalid token it is skipped.
                    Result result = invalidToken ? null : convertResult(lastResponse, resultType);
                    deliverSuccess(handle, callback, invalidToken, result);
                }
            }
        });
        return handle;
    }

    private void deliverSuccess(final CallHandle handle, final AsyncCallback<Progress, Result> callback,
                                final boolean invalidToken, final Result result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread immediately before delivery, so a cancel() made on
                // the main thread before this runnable runs always suppresses it.
                if (handle.isCanceled()) {
                    return;
                }
                if (invalidToken) {
                    // This path calls neither onCallSuccess nor onCallFailure on the callback.
                    AccountManagement.getInstance().logoutApp();
                } else if (result != null) {
                    // A null conversion result is swallowed, as in VolleyAsyncCallImpl.
                    callback.onCallSuccess(result);
                }
            }
        });
    }

    private void deliverFailure(final CallHandle handle, final AsyncCallback<Progress, Result> callback,
                                final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same cancel rule as deliverSuccess: the error is dropped if the handle was
                // cancelled before this runs.
                if (!handle.isCanceled()) {
                    callback.onCallFailure(error);
                }
            }
        });
    }

    /**
     * One HTTP exchange. The body of an error status is read too, so the callback can see it in
     * error.networkResponse.data.
     */
    private NetworkResponse perform(RestUrl restUrl) throws IOException {
        long start = System.currentTimeMillis();
        // openConnection does not connect yet; timeouts, method and headers must all be set before
        // getOutputStream or getResponseCode opens the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(restUrl.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // The enum constant's name is used directly as the HTTP method token, so GET, POST and
            // DELETE pass through unchanged.
            connection.setRequestMethod(restUrl.getHttpMethod().name());
            // Headers are built just before sending, so the current token is used.
            for (Map.Entry<String, String> header : buildHeaders(restUrl.getHeaders()).entrySet()) {
                // Null values are skipped; mobile-agent is null until DeviceManager's value has
                // been set.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = restUrl.getBodyAsJson();
            // Only POST writes a body; a body given with GET or DELETE is not sent.
            if (restUrl.getHttpMethod() == RestUrl.HttpMethod.POST && body != null) {
                byte[] bytes = body.getBytes("utf-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Content-Length is the byte count, not the character count, e.g. "é" counts as
                // two bytes in UTF-8; fixed-length mode also streams the body instead of buffering
                // it.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            // Sends the request if not already sent and reads the status line; a
            // SocketTimeoutException here reaches the retry loop.
            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpURLConnection.");
            }
            // For 400 and above the body comes from the error stream, since getInputStream throws
            // for those codes; getErrorStream can return null, and the data is then empty.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in != null ? readFully(in) : new byte[0];
            List<Header> responseHeaders = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes with a null key.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        responseHeaders.add(new Header(header.getKey(), value));
                    }
                }
            }
            // The elapsed time is measured from before openConnection, so it includes connecting,
            // sending and reading.
            return new NetworkResponse(statusCode, data, false, System.currentTimeMillis() - start, responseHeaders);
        } finally {
            // Runs on return and on every exception; by then the body has been read fully into
            // memory.
            connection.disconnect();
        }
    }

    /**
     * Reads in 4096-byte chunks until end of stream, and closes the stream even when a read
     * throws.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The error classes Volley's BasicNetwork gives for the same status codes.
     */
    private static VolleyError toError(NetworkResponse response) {
        // 401 and 403 give AuthFailureError, other 4xx ClientError, and everything else reaching
        // here, including 1xx and 3xx, ServerError; e.g. 302 gives ServerError.
        if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || response.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return new AuthFailureError(response);
        } else if (response.statusCode >= 400 && response.statusCode <= 499) {
            return new ClientError(response);
        }
        return new ServerError(response);
    }

    /**
     * Every value besides POST and DELETE maps to GET.
     */
    private static int toVolleyMethod(RestUrl.HttpMethod method) {
        switch (method) {
            case POST:
                return Request.Method.POST;
            case DELETE:
                return Request.Method.DELETE;
            default:
                return Request.Method.GET;
        }
    }

    /**
     * Writes into the map taken from RestUrl, like VolleyAsyncCallImpl.buildHeaders: the token as
     * X-AUTH-TOKEN and as a Bearer Authorization header when there is one, "call-type: rest" and
     * the mobile-agent header.
     */
    private Map<String, String> buildHeaders(Map<String, String> headers) {
        // The map is the one from RestUrl, so headers of these names set by the command are
        // overwritten here.
        if (AccountManagement.getInstance().getToken() != null) {
            headers.put("X-AUTH-TOKEN", AccountManagement.getInstance().getToken());
            headers.put("Authorization", "Bearer " + AccountManagement.getInstance().getToken());
        }
        headers.put("call-type", "rest");
        String mobileAgentHeader = DeviceManager.getInstance().getMobileAgentHeaderValue();
        Log.d("mobileAgentHeader", mobileAgentHeader + "");
        // Put even when null; perform leaves null values out of the request.
        headers.put("mobile-agent", mobileAgentHeader);
        return headers;
    }

    /**
     * The Request handed back to the caller: never queued, it only records cancel().
     */
    private static class CallHandle extends Request<Void> {

        /**
         * A null error listener, because nothing is ever delivered through Volley for this
         * Request.
         */
        CallHandle(int method, String url) {
            super(method, url, null);
        }

        @Override
        protected Response<Void> parseNetworkResponse(NetworkResponse response) {
            // Never reached, since the handle is never added to a queue.
            return null;
        }

        @Override
        protected void deliverResponse(Void response) {
        }
    }
}
