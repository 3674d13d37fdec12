/*
 * Calls a billing HTTP API for in-app purchase screens and returns the outcomes to the calling
 * Activity as result Intents. Each blocking query method wraps a Callable task and runs it on a
 * new single-thread executor, then waits up to 20 seconds. The task builds a URL under
 * BILLING_URL, queues a Volley JsonObjectRequest carrying auth headers, and blocks on a
 * RequestFuture. HTTP error statuses become JSON objects with a "code" and a "message", and
 * getBundle turns those codes into RESPONSE_CODE values. The singleton holds the Activity given to
 * setContext, and the send and sendError methods write to that Activity's own Intent, set it as
 * the result and finish it; they do nothing until setContext has been called. Two AsyncTask
 * subclasses run a fetch in the background and hand the outcome to a listener or straight to the
 * Activity.
 */
package com.hrm.android.market.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.hrm.android.core.DeviceManager;
import com.hrm.android.core.RequestManager;
import com.hrm.android.market.billing.model.PurchaseData;
import com.hrm.android.market.billing.model.PurchaseDto;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton whose shared state is the static instance, the static mobile-agent
 * header and the Activity that results go to; the nested Callable tasks are inner classes, so they
 * reach addAuthHeaders on this object.
 */
public class IABillingUtil {

    public static final String ACTION_CREDIT_PURCHASE = "creditPurchase";
    public static final String ACTION_GATEWAY_PURCHASE = "gatewayPurchase";
    public static final String ACTION_SMS_PURCHASE = "smsPurchase";
    /**
     * Root of every request path built by the tasks below; each one appends "/apps/...", except
     * UserPurchasesTask, which appends "/inapp/subs/...".
     */
    public static final String BILLING_URL = com.hrm.android.market.core.Config.HOST + "/api/billing";
    /**
     * Tasks that take a type rewrite "inapp" in any letter case to this value and upper-case every
     * other type, so "subs" is sent as "SUBS".
     */
    public static final String TYPE_INAPP = "IN_APP";
    /**
     * Used by getPurchase and TrialCheckTask; the other queries take the version from the caller,
     * while ActivateTask and DeactivateTask write 3 straight into their URLs.
     */
    public static final int API_VERSION = 3;
    /**
     * Set on every request this class queues, so all of them can be found or cancelled together by
     * tag through the shared RequestQueue.
     */
    public static final String REQUEST_TAG = "VolleyBlockingRequest";
    private static final String logTag = IABillingUtil.class.getSimpleName();
    /**
     * Created by the first getInstance call, and reset to null by clearInstance so that the next
     * getInstance builds a fresh object.
     */
    private static IABillingUtil instance;
    /**
     * Read from DeviceManager only when a new instance is created and sent as the "mobile-agent"
     * header; clearInstance leaves it set, but the next getInstance reads it again.
     */
    private static String mobileAgentHeader;
    /**
     * Screen whose Intent becomes the billing result; it stays null until setContext, and once it
     * is null the send and sendError methods return without doing anything.
     */
    private Activity activity;

    /**
     * Gives the static nested AsyncTask subclasses the same log tag as the outer class.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * The first call, or the first call after clearInstance, captures the mobile-agent header and
     * then builds the object; every later call returns that same object.
     */
    public static IABillingUtil getInstance() {
        if (instance == null) {
            mobileAgentHeader = DeviceManager.getInstance().getMobileAgentHeaderValue();
            instance = new IABillingUtil();
        }
        return instance;
    }

    /**
     * Must run before any send, sendError or sendErrorStatus call, and before activateAction
     * finishes, because those calls deliver through this Activity.
     */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears the Activity on this object as well as the static reference, so code still holding
     * the old instance stops finishing that screen.
     */
    public void clearInstance() {
        instance = null;
        activity = null;
    }

    /**
     * Returns at once; ActivateLoadTask calls activate in the background and then finishes the
     * Activity through send or sendError.
     */
    public void activateAction(String sku, String packageName) {
        new ActivateLoadTask(sku, packageName).execute(new Void[0]);
    }


    /**
     * Maps a server error code in the "code" key to a RESPONSE_CODE value for the caller. For
     * example, SkuDetailsTask turns a 404 into code 6003, which becomes 4 here, and a 400 becomes
     * 6002 and then 5. The codes -1008 and 2 and any unlisted value fall to the default of 6.
     */
    public Bundle getBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();

        try {
            // getInt throws JSONException when "code" is missing or not numeric. A timeout object
            // such as {"RESPONSE_CODE":6} therefore lands in the catch and also maps to 6.
            switch (jsonObject.getInt("code")) {
                case 3401:
                    bundle.putInt("RESPONSE_CODE", 4);
                    break;
                case 6002:
                    bundle.putInt("RESPONSE_CODE", 5);
                    break;
                case 6003:
                    bundle.putInt("RESPONSE_CODE", 4);
                    break;
                case 6004:
                    bundle.putInt("RESPONSE_CODE", 4);
                    break;
                case 6005:
                    bundle.putInt("RESPONSE_CODE", 5);
                    break;
                case 6006:
                    bundle.putInt("RESPONSE_CODE", 6);
                    break;
                case 6007:
                    bundle.putInt("RESPONSE_CODE", 7);
                    break;
                case 6011:
                    bundle.putInt("RESPONSE_CODE", 3);
                    break;
                default:
                    bundle.putInt("RESPONSE_CODE", 6);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bundle.putInt("RESPONSE_CODE", 6);
        }
        return bundle;
    }

    /**
     * Blocking wrapper around UserPurchasesTask. It returns the task's object, which may be null,
     * or {"RESPONSE_CODE":6} if the 20-second wait expires, or null if the wait is interrupted or
     * the task throws.
     */
    public JSONObject getUserPurchases() throws JSONException {
        final UserPurchasesTask apiRequest = new UserPurchasesTask();

        // A new executor thread is used for each call, so the task's Looper.prepare runs on a
        // thread that has no Looper yet.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            // The task itself also waits 20 seconds, but it starts after this wait has begun. If
            // the server stalls, this outer wait usually expires first and produces the timeout
            // object here.
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        // Reached only after an InterruptedException or an ExecutionException, such as an
        // exception thrown inside the task; the caller receives null.
        return null;
    }


    /**
     * Blocking wrapper around ActivateTask, with the same three outcomes as getUserPurchases.
     * ActivateLoadTask calls it from the background, so it must not run on the main thread,
     * because it can block for up to 20 seconds.
     */
    public JSONObject activate(String sku, String packageName) throws JSONException {
        final ActivateTask apiRequest = new ActivateTask(sku, packageName);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        return null;
    }

    /**
     * Blocking wrapper around DeactivateTask, a PUT to the deactivate path, returning the task's
     * object, {"RESPONSE_CODE":6} on timeout, or null on other failures.
     */
    public JSONObject deactivate(String sku, String packageName) throws JSONException {
        final DeactivateTask apiRequest = new DeactivateTask(sku, packageName);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        return null;
    }

    /**
     * Takes packageName before sku, which is the reverse of the order used by activate and
     * deactivate. It returns TrialCheckTask's object, {"RESPONSE_CODE":6} on timeout, or null.
     */
    public JSONObject checkTrial(String packageName, String sku) throws JSONException {
        final TrialCheckTask apiRequest = new TrialCheckTask(packageName, sku);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);

            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        return null;
    }

    /**
     * Does not block; PurchaseLoadTask fetches the purchase through getPurchase and reports it to
     * the listener in deliverResult.
     */
    public void getPurchaseData(String packageName, String sku, onResponseReceived listener) {
        new PurchaseLoadTask(packageName, sku, listener).execute(new Void[0]);
    }


    /**
     * Called from each request's getHeaders, so the login token is read when Volley asks for
     * headers rather than when the task was built. With no login or no token, only the
     * mobile-agent header, if set, is added.
     */
    private void addAuthHeaders(Map<String, String> headers) {
        LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.getToken() != null) {
            // The same token goes under two header names, so either header carries it.
            headers.put("X-AUTH-TOKEN", loginInfo.getToken());
            headers.put("Authorization", "Bearer " + loginInfo.getToken());
        }
        if (mobileAgentHeader != null) {
            Log.d("mobileAgentHeader", "" + mobileAgentHeader);
            headers.put("mobile-agent", mobileAgentHeader);
        }
    }

    /**
     * Unlike most wrappers here, this one builds no fallback on timeout: an interrupt, a task
     * failure or a timeout all return null. SupportedCheckTask gives a 400 as code 6002 and a 501
     * as code 6011.
     */
    public JSONObject isSupported(int apiVersion, String packageName, String type) {
        final SupportedCheckTask apiRequest = new SupportedCheckTask(apiVersion, packageName, type);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns SkuDetailsTask's object, or null on any failure. The log line runs even when the
     * response is null and then prints "null".
     */
    public JSONObject getSkus(int apiVersion, String packageName, String type, ArrayList<String> skuList) {
        final SkuDetailsTask apiRequest = new SkuDetailsTask(apiVersion, packageName, type, skuList);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            Log.d(logTag, "jsonObject response: " + response);

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from an empty object so that failures still return an object. An interrupt or task
     * exception returns {"RESPONSE_CODE":6}, and an outer timeout returns {"RESPONSE_CODE":2}.
     */
    public JSONObject getAllPurchases(int apiVersion, String packageName, String type, String continuationToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        final PurchasesTask apiRequest = new PurchasesTask(apiVersion, packageName, type, continuationToken);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            // This assignment replaces the empty object, so if PurchasesTask completes with null
            // (for example, a network failure with no HTTP response) the method returns null.
            jsonObject = future.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d(logTag, "InterruptedException: " + e.getMessage());
            jsonObject.put("RESPONSE_CODE", 6);
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.d(logTag, "ExecutionException: " + e.getMessage());
            jsonObject.put("RESPONSE_CODE", 6);
        } catch (TimeoutException e) {
            e.printStackTrace();
            Log.d(logTag, "TimeoutException: " + e.getMessage());
            jsonObject.put("RESPONSE_CODE", 2);
        }
        return jsonObject;
    }

    /**
     * Blocking wrapper around ConsumeTask, which sends a PUT to mark purchaseToken as consumed. It
     * returns the server object, {"RESPONSE_CODE":6} on timeout, or null.
     */
    public JSONObject consume(int apiVersion, String packageName, String purchaseToken) throws JSONException {
        final ConsumeTask apiRequest = new ConsumeTask(apiVersion, packageName, purchaseToken);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        return null;
    }

    /**
     * Blocking wrapper around BuyStateTask. It returns the server object, {"RESPONSE_CODE":6} on
     * timeout, or null on other failures.
     */
    public JSONObject checkBuyPossibility(int apiVersion, String packageName, String sku,String action,
                                        String developerPayload) throws JSONException {
        final BuyStateTask apiRequest = new BuyStateTask(apiVersion, packageName, sku, action,
                developerPayload);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        return null;
    }

    /**
     * Always asks with API_VERSION. Its result feeds PurchaseLoadTask, and a timeout object here
     * reaches getBundle there as code 6.
     */
    public JSONObject getPurchase(String packageName, String sku) throws JSONException {
        final PurchaseTask apiRequest = new PurchaseTask(API_VERSION, packageName, sku);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(apiRequest);

        try {
            JSONObject response = future.get(20, TimeUnit.SECONDS);
            if (response != null)
                Log.d(logTag, "jsonObject response: " + response.toString());

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            Log.d(logTag, "TimeoutException: " + e.getMessage());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RESPONSE_CODE", 6);
            return jsonObject;
        }
        return null;
    }

    /**
     * The result code of the Activity is always RESULT_OK; success or failure travels in the
     * RESPONSE_CODE extra. TextUtils.isEmpty is true for both null and "", so a missing signature
     * sends 6 without purchase data.
     */
    public void send(String purchaseString, String sign) {

        if (activity == null)
            return;

        // The Intent that started the Activity is reused as the result, so any extras it already
        // carries go back together with the new ones.
        Intent intent = activity.getIntent();

        if (TextUtils.isEmpty(sign)) {
            intent.putExtra("RESPONSE_CODE", 6);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            try {
                Log.d("send", "purchaseString: " + purchaseString + " ,signature: " + sign);
                intent.putExtra("INAPP_PURCHASE_DATA", purchaseString);
                intent.putExtra("INAPP_DATA_SIGNATURE", sign);
                // 0 marks success, and the purchase JSON and signature travel under the two extras
                // above.
                intent.putExtra("RESPONSE_CODE", 0);
            } catch (Exception e) {
                e.printStackTrace();
                intent.putExtra("RESPONSE_CODE", 6);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Sends a purchase taken from a PurchaseDto. Any exception while building the extras,
     * including a null purchaseDto, is caught and reported as RESPONSE_CODE 6, and the Activity is
     * finished in both cases.
     */
    public void send(PurchaseDto purchaseDto) {
        if (activity == null)
            return;

        Intent intent = activity.getIntent();

        try {
            // Gson writes the result as PurchaseData and then it is parsed into a JSONObject. Text
            // that is not a JSON object therefore fails with JSONException and becomes 6, and what
            // is sent is JSONObject's compact form.
            String purchase = new Gson().toJson(purchaseDto.getResult(), PurchaseData.class);
            JSONObject purchaseObject = new JSONObject(purchase);
            String sign = purchaseDto.getSign();
            Log.d("send", "purchaseString: " + purchase + " ,signature: " + sign);
            intent.putExtra("INAPP_PURCHASE_DATA", purchaseObject.toString());
            intent.putExtra("INAPP_DATA_SIGNATURE", sign);
            intent.putExtra("RESPONSE_CODE", 0);
        } catch (Exception e) {
            e.printStackTrace();
            intent.putExtra("RESPONSE_CODE", 6);
        }

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Passes errorCode through unchanged, then finishes the Activity with RESULT_OK as the other
     * send methods do.
     */
    public void sendError(int errorCode) {
        if (activity == null)
            return;

        Intent intent = activity.getIntent();
        intent.putExtra("RESPONSE_CODE", errorCode);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Maps an HTTP status straight to a RESPONSE_CODE: 501 to 3, 400, 402 and 406 to 5, 403 to 7,
     * 404 to 4, and any other status to 6. The 400 and 501 results match the task-then-getBundle
     * route (6002 to 5, 6011 to 3).
     */
    public void sendErrorStatus(int status, String error) {
        if (activity == null)
            return;

        Intent intent = activity.getIntent();
        switch (status) {
            case 501:
                intent.putExtra("RESPONSE_CODE", 3);
                break;
            case 402:
                intent.putExtra("RESPONSE_CODE", 5);
                break;
            case 403:
                intent.putExtra("RESPONSE_CODE", 7);
                break;
            case 404:
                intent.putExtra("RESPONSE_CODE", 4);
                break;
            case 400:
                intent.putExtra("RESPONSE_CODE", 5);
                break;
            case 406:
                intent.putExtra("RESPONSE_CODE", 5);
                break;
            default:
                intent.putExtra("RESPONSE_CODE", 6);

        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Receives a purchase JSON string and its signature. PurchaseLoadTask also uses it for
     * failures, passing a RESPONSE_CODE as text with an empty signature.
     */
    public interface onResponseReceived {
        void onReceive(String purchaseString, String signature);
    }

    /**
     * Checks whether billing of the given type is supported for packageName through a GET on the
     * supported path. call simply runs requestBlocking on the executor thread.
     */
    class SupportedCheckTask implements Callable {
        private final String packageName;
        private final int apiVersion;
        /**
         * Not final because requestBlocking overwrites it with the normalised type.
         */
        private String type;

        public SupportedCheckTask(int apiVersion, String packageName, String type) {
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.type = type;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            // Looper.prepare throws if the thread already has a Looper, so requestBlocking may run
            // only once per thread. This holds here because every wrapper submits the task to a
            // newly created executor.
            Looper.prepare();
            // The future is both the success listener and the error listener. Its get either
            // returns the response body or throws an ExecutionException that wraps the
            // VolleyError.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            // Empty JSON object handed to the request constructor as the body.
            JSONObject postObject = new JSONObject();

            // type must not be null: "inapp".equalsIgnoreCase(null) is false, and
            // null.toUpperCase() would then throw inside the task. For example, "INAPP" becomes
            // "IN_APP" and "subs" becomes "SUBS".
            type = "inapp".equalsIgnoreCase(type) ? TYPE_INAPP : type.toUpperCase();

            // packageName and type are placed into the path and query as given, without URL
            // encoding.
            String url = BILLING_URL + "/apps/" + packageName + "/supported?apiVersion=" + apiVersion + "&type=" + type;
            Log.d("url > ", "CheckIABSupportTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                    postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    // A new map is built each time Volley asks for headers, so the token read by
                    // addAuthHeaders is current at send time.
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                // A successful response body is returned as parsed by Volley.
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                // networkResponse is null when no HTTP response came back, such as a connection
                // failure. That case skips the mapping and ends at return null.
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    // The error body is decoded with the platform default charset and kept as the
                    // message, so callers can see the server's own error text.
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 400 maps to 6002, a 501 to 6011, and any other status to -1008. getBundle
                    // later turns these into 5, 3 and 6.
                    if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                // In this task a timeout returns null, not a timeout object.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Lists the user's subscription purchases with a GET on "/inapp/subs/purchases"; the path
     * carries no package name.
     */
    class UserPurchasesTask implements Callable {

        public UserPurchasesTask() {
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            String url = BILLING_URL + "/inapp/subs/purchases";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                    postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 403 maps to 3401, a 400 to 6002, a 501 to 6011, and any other status to
                    // -1008. For example, a 403 reaches getBundle as 3401 and comes out as
                    // RESPONSE_CODE 4.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();

                // On timeout the object is keyed RESPONSE_CODE, not code, so getBundle cannot read
                // it and also yields 6.
                jsonObject = new JSONObject();
                jsonObject.put("RESPONSE_CODE", 6);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Sends a PUT to the deactivate path for sku in packageName, with apiVersion fixed at 3 in the
     * URL. Its error mapping matches UserPurchasesTask.
     */
    class DeactivateTask implements Callable {
        private final String sku;
        private final String packageName;

        public DeactivateTask(String sku, String packageName) {
            this.sku = sku;
            this.packageName = packageName;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            // sku and packageName are placed into the path as given.
            String url = BILLING_URL + "/apps/" + packageName + "/sku/" + sku + "/deactivate?apiVersion=3";
            Log.d("url > ", "DeactivateTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 403 maps to 3401, a 400 to 6002, a 501 to 6011, and any other status to
                    // -1008, each with the raw body in message.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();

                // A timeout inside the task returns {"RESPONSE_CODE":6}, the same shape the outer
                // wrapper builds for its own timeout.
                jsonObject = new JSONObject();
                jsonObject.put("RESPONSE_CODE", 6);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Sends a PUT to the activate path with apiVersion fixed at 3. On success ActivateLoadTask
     * expects "result" and "sign" in the body.
     */
    class ActivateTask implements Callable {
        private final String sku;
        private final String packageName;

        public ActivateTask(String sku, String packageName) {
            this.sku = sku;
            this.packageName = packageName;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            // Constructor and path both take sku first, then packageName.
            String url = BILLING_URL + "/apps/" + packageName + "/sku/" + sku + "/activate?apiVersion=3";
            Log.d("url > ", "ActivateTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 403 maps to 3401, a 400 to 6002, a 501 to 6011, and any other status to
                    // -1008. None of these carries RESPONSE_CODE, which deliverActivation reads
                    // when "result" is absent.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();

                // Only this timeout object, and the matching one built by activate, carries
                // RESPONSE_CODE for deliverActivation to pass on.
                jsonObject = new JSONObject();
                jsonObject.put("RESPONSE_CODE", 6);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Fetches one page of purchases for packageName, using continuationToken to choose the page.
     */
    class PurchasesTask implements Callable {
        private final String packageName;
        private final int apiVersion;
        private String type;
        private final String continuationToken;

        public PurchasesTask(int apiVersion, String packageName, String type, String continuationToken) {
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.type = type;
            this.continuationToken = continuationToken;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            // type must not be null, for the same reason as in SupportedCheckTask; "inapp" in any
            // case becomes "IN_APP".
            type = "inapp".equalsIgnoreCase(type) ? TYPE_INAPP : type.toUpperCase();

            // A null continuationToken is concatenated as the text "null", and the token is not
            // URL-encoded.
            String url = BILLING_URL + "/apps/" + packageName + "/purchases?apiVersion=" + apiVersion +
                    "&continuationToken=" + continuationToken + "&type=" + type;
            Log.d("url > ", "GetPurchasesTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                // On success the body replaces the empty object and is logged before it is
                // returned.
                jsonObject = future.get(20, TimeUnit.SECONDS);

                if (jsonObject != null)
                    Log.d(getLogTag(), "jsonObject response: " + jsonObject.toString());

                return jsonObject;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    if (volleyError.networkResponse.statusCode == 403) {
                        // future.get threw, so the assignment above never completed and jsonObject
                        // is still the empty object built before the try.
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
                // A timeout inside the task gives {"code":2}; getAllPurchases returns it
                // unchanged, and getBundle would map 2 to its default of 6.
                jsonObject.put("code", 2);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Fetches details of one purchased sku with a GET on the "/info" path. PurchaseLoadTask reads
     * "result" and "sign" from the body.
     */
    class PurchaseTask implements Callable {
        private final String packageName;
        private final int apiVersion;
        private final String sku;

        public PurchaseTask(int apiVersion, String packageName, String sku) {
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.sku = sku;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            String url = BILLING_URL + "/apps/" + packageName + "/purchased/sku/" + sku +
                    "/info?apiVersion=" + apiVersion;
            Log.d("url > ", "GetPurchaseTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                // As in PurchasesTask, the empty object survives when get throws, so the error
                // branches below fill that object.
                jsonObject = future.get(20, TimeUnit.SECONDS);

                if (jsonObject != null)
                    Log.d(getLogTag(), "jsonObject response: " + jsonObject.toString());

                return jsonObject;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 403 maps to 3401 and reaches PurchaseLoadTask's listener as "4", through
                    // getBundle.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();
                // A timeout gives {"code":2}, which getBundle maps to 6, so the listener receives
                // "6".
                jsonObject = new JSONObject();
                jsonObject.put("code", 2);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Asks for details of the listed skus with a POST whose body is {"skus":[...]}; the type and
     * version go in the query string.
     */
    class SkuDetailsTask implements Callable {
        private final ArrayList<String> skus;
        private final String packageName;
        private final int apiVersion;
        private String type;

        public SkuDetailsTask(int apiVersion, String packageName, String type, ArrayList<String> skuList) {
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.type = type;
            skus = skuList;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            type = "inapp".equalsIgnoreCase(type) ? TYPE_INAPP : type.toUpperCase();

            // ArrayList.toString output is parsed as a JSON array; for example [gold, silver]
            // prints as "[gold, silver]" and parses into an array of those two strings. skuList
            // must not be null.
            jsonObject.put("skus", new JSONArray(skus.toString()));

            String url = BILLING_URL + "/apps/" + packageName + "/skus?type=" + type
                    + "&details=true&apiVersion=" + apiVersion;
            Log.d("url > ", "jsonObject > " + jsonObject + " ,GetSkuDetailsTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            // The request has already taken its body, and a fresh object keeps the "skus" key out
            // of any error result built below.
            jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 404 maps to 6003, which getBundle maps to 4; a 400 maps to 6002 and a 501
                    // to 6011.
                    if (volleyError.networkResponse.statusCode == 404) {
                        jsonObject.put("code", 6003);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                // In this task a timeout returns null, as in SupportedCheckTask.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Marks a purchase consumed with a PUT to "/purchases/{purchaseToken}/consumed". purchaseToken
     * is placed into the path as given.
     */
    class ConsumeTask implements Callable {
        private final String packageName;
        private final int apiVersion;
        private final String purchaseToken;

        public ConsumeTask(int apiVersion, String packageName, String purchaseToken) {
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.purchaseToken = purchaseToken;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            String url = BILLING_URL + "/apps/" + packageName + "/purchases/" + purchaseToken + "/consumed?apiVersion=" + apiVersion;
            Log.d("url > ", "ConsumeTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 403 maps to 3401, a 400 to 6002, a 501 to 6011, and any other status to
                    // -1008.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        jsonObject.put("code", 6002);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();

                jsonObject = new JSONObject();
                jsonObject.put("RESPONSE_CODE", 6);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Queries the purchase state of sku in packageName with a GET on the purchased-sku path and
     * the caller's apiVersion.
     */
    class BuyStateTask implements Callable {
        private final String sku;
        private final String packageName;
        private final int apiVersion;
        private final String action;
        private final String developerPayload;

        public BuyStateTask(int apiVersion, String packageName, String sku, String action,
                            String developerPayload) {
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.sku = sku;
            this.action = action;
            this.developerPayload = developerPayload;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();
            JSONObject postObject = new JSONObject();

            // The URL is built from packageName, sku and apiVersion alone.
            String url = BILLING_URL + "/apps/" + packageName + "/purchased/sku/" + sku +
                    "?apiVersion=" + apiVersion;
            Log.d("url > ", "CheckBuyStateTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // This task has no 400 branch: a 403 maps to 3401, a 404 to 6004, a 501 to
                    // 6011, and a 400 falls to -1008, which getBundle maps to 6.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 404) {
                        jsonObject.put("code", 6004);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();

                jsonObject = new JSONObject();
                jsonObject.put("RESPONSE_CODE", 6);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Static, so it reaches the outer object only through getInstance(), which must still hold the
     * Activity if the error path is to finish it.
     */
    static class PurchaseLoadTask extends AsyncTask {

        private final String packageName;
        private String sku;
        private final onResponseReceived listener;

        public PurchaseLoadTask(String packageName, String sku, onResponseReceived listener) {
            this.packageName = packageName;
            this.sku = sku;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPurchase((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((JSONObject) result);
        }

        /**
         * Runs in the background and blocks for up to 20 seconds in getPurchase. The JSONException
         * caught here can come only from building the timeout object, and in that case null is
         * returned.
         */
        protected JSONObject loadPurchase(Void... voids) {
            JSONObject jsonObject = null;
            try {
                jsonObject = getInstance().getPurchase(packageName, sku);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Three outcomes: a body with "result" sends the result JSON and "sign" to the listener; a
         * body without it sends getBundle's code as text with an empty signature; a null result or
         * a parse error calls sendError(6) and finishes the Activity instead of calling the
         * listener.
         */
        protected void deliverResult(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.has("result")) {
                        Log.d(getLogTag(), "getPurchases> has result");
                        JSONObject jsonObject = result.getJSONObject("result");
                        if (jsonObject != null) {
                            String purchase = jsonObject.toString();
                            // getString throws when "sign" is absent, and the catch below then
                            // reports 6 through sendError.
                            String sign = result.getString("sign");
                            Log.d(getLogTag(), "getPurchases> purchase: " + purchase + "sign: " + sign);
                            listener.onReceive(purchase, sign);
                        } else {
                            listener.onReceive("data empty", "");
                        }
                    } else {
                        Bundle bundle = getInstance().getBundle(result);
                        // For example, {"code":6003} from a 404 reaches the listener as "4", and a
                        // timeout object as "6".
                        listener.onReceive("" + bundle.getInt("RESPONSE_CODE"), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getInstance().sendError(6);
                }
            } else {
                // Reached when getPurchase returned null after an interrupt, a task failure, or a
                // null task result.
                getInstance().sendError(6);
            }
        }
    }

    /**
     * Checks the trial state of sku with a GET on the "/trial" path, always using API_VERSION. Its
     * status mapping matches BuyStateTask.
     */
    class TrialCheckTask implements Callable {
        private final String appPackage;
        private final String sku;

        public TrialCheckTask(String appPackage, String sku) {

            this.appPackage = appPackage;
            this.sku = sku;
        }

        @Override
        public Object call() throws JSONException {
            return requestBlocking();
        }

        public JSONObject requestBlocking() throws JSONException {
            Looper.prepare();
            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            RequestQueue requestQueue = RequestManager.getRequestQueue();

            JSONObject postObject = new JSONObject();

            // appPackage and sku are placed into the path as given.
            String url = BILLING_URL + "/apps/" + appPackage + "/purchased/sku/" + sku +
                    "/trial?apiVersion=" + API_VERSION;
            Log.d("url > ", "CheckBuyStateTask> " + url);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, postObject,
                    future, future) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    addAuthHeaders(headers);
                    return headers;
                }

            };
            jsonRequest.setTag(REQUEST_TAG);
            requestQueue.add(jsonRequest);

            JSONObject jsonObject = new JSONObject();
            try {
                return future.get(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                VolleyError volleyError = ((VolleyError) e.getCause());

                if (volleyError != null && volleyError.networkResponse != null) {
                    String data = new String(volleyError.networkResponse.data);
                    Log.d("volleyError >", "code: " + volleyError.networkResponse.statusCode + " ,data:" + data);

                    // A 403 maps to 3401, a 404 to 6004, a 501 to 6011, and any other status to
                    // -1008.
                    if (volleyError.networkResponse.statusCode == 403) {
                        jsonObject.put("code", 3401);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 404) {
                        jsonObject.put("code", 6004);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else if (volleyError.networkResponse.statusCode == 501) {
                        jsonObject.put("code", 6011);
                        jsonObject.put("message", data);
                        return jsonObject;
                    } else {
                        jsonObject.put("code", -1008);
                        jsonObject.put("message", data);
                        return jsonObject;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();

                // A timeout inside the task returns {"RESPONSE_CODE":6}.
                jsonObject = new JSONObject();
                jsonObject.put("RESPONSE_CODE", 6);
                return jsonObject;
            }
            return null;
        }
    }

    /**
     * Runs activate in the background and finishes the Activity with the outcome; the constructor
     * takes sku before packageName, as activate does.
     */
    static class ActivateLoadTask extends AsyncTask {

        private final String packageName;
        private final String sku;

        public ActivateLoadTask(String sku, String packageName) {
            this.sku = sku;
            this.packageName = packageName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadActivation((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverActivation((JSONObject) result);
        }

        /**
         * Blocks for up to 20 seconds in activate; a JSONException, which can come only from
         * building the timeout object, results in null.
         */
        protected JSONObject loadActivation(Void... voids) {
            JSONObject jsonObject = null;
            try {
                jsonObject = getInstance().activate(sku, packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * A body with "result" and "sign" goes to send, which finishes the Activity with 0, or
         * with 6 if the signature is empty. A body without "result" passes its RESPONSE_CODE to
         * sendError. When result is null, nothing is sent and the Activity stays open.
         */
        protected void deliverActivation(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.has("result")) {
                        Log.d(getLogTag(), "activate> has result");
                        JSONObject jsonObject = result.getJSONObject("result");

                        if (jsonObject != null) {
                            String purchase = jsonObject.toString();
                            // getString throws when "sign" is missing, which leads to sendError(6)
                            // in the catch.
                            String sign = result.getString("sign");
                            Log.d(getLogTag(), "getPurchases> purchase: " + purchase + "sign: " + sign);
                            getInstance().send(purchase, sign);
                        } else {
                            int error = result.getInt("RESPONSE_CODE");
                            getInstance().sendError(error);
                        }

                    } else {
                        // Error objects from ActivateTask carry "code", not RESPONSE_CODE. A 403
                        // body {"code":3401,...} makes this getInt throw, and the catch sends 6,
                        // while a timeout object passes its 6 through directly.
                        getInstance().sendError(result.getInt("RESPONSE_CODE"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON read failure above ends the flow with RESPONSE_CODE 6 and finishes
                    // the Activity.
                    getInstance().sendError(6);
                }
            }
        }
    }
}
