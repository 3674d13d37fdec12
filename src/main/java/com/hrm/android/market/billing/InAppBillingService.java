/*
 * Every bound client gets the same Stub. Each of its methods makes one or more IABillingUtil
 * calls, reduces the JSON answer to a single code through getResponseCode, and copies the answer's
 * lists into the Bundle only when that code is 0. A buy request first checks the SKU; for a
 * signed-in user it then checks ownership, renewal and trial before it builds the PendingIntent.
 * JSON parsing failures are caught inside the binder methods and reported as code 6, so callers
 * get a code rather than a JSONException.
 */
package com.hrm.android.market.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.hrm.android.market.login.AccountManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app billing service other apps bind to (intent action
 * "com.hrm.android.market.billing.InAppBillingService", which is also the action BootReceiver
 * starts it with). It serves IInAppBillingService and answers each call from the market's billing
 * server through IABillingUtil, whose blocking calls run on the binder thread; the server's codes
 * become RESPONSE_CODEs as IABillingUtil.getBundle maps them. The buy intent opens BillingActivity
 * with the purchase extras its PurchaseFragment reads.
 */
public class InAppBillingService extends Service {

    private static final String TAG = "InAppBillingService";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Only the codes this class sets itself are declared here; all other codes arrive through
     * getResponseCode.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    /**
     * Matched against the type argument ignoring case, so "SUBS" also counts as a subscription.
     */
    private static final String TYPE_SUBS = "subs";

    /**
     * One Stub serves for the service's whole life; its methods run on binder threads, so calls
     * from different apps can overlap.
     */
    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // An answer without any code counts as 0, so billing is then reported as supported.
            return getResponseCode(IABillingUtil.getInstance().isSupported(apiVersion, packageName, type));
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            // A missing Bundle or a missing ITEM_ID_LIST is answered with 5 without asking the
            // server.
            ArrayList<String> skus = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
            if (skus == null) {
                bundle.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
                return bundle;
            }
            JSONObject response = IABillingUtil.getInstance().getSkus(apiVersion, packageName, type, skus);
            int responseCode = getResponseCode(response);
            bundle.putInt(RESPONSE_CODE, responseCode);
            // The list is added only on 0; a 0 answer that lacks DETAILS_LIST gives an empty list
            // rather than a missing key.
            if (responseCode == RESULT_OK) {
                bundle.putStringArrayList("DETAILS_LIST", toStringList(response.optJSONArray("DETAILS_LIST")));
            }
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            try {
                // A JSONException anywhere in buyIntent, such as a details entry that is not a
                // JSON object, ends as 6 with no BUY_INTENT.
                return buyIntent(apiVersion, packageName, sku, type, developerPayload);
            } catch (JSONException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putInt(RESPONSE_CODE, RESULT_ERROR);
                return bundle;
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            JSONObject response;
            try {
                // A parse failure becomes a null answer, which getResponseCode reports as 6.
                response = IABillingUtil.getInstance().getAllPurchases(apiVersion, packageName, type, continuationToken);
            } catch (JSONException e) {
                e.printStackTrace();
                response = null;
            }
            int responseCode = getResponseCode(response);
            bundle.putInt(RESPONSE_CODE, responseCode);
            // The three lists are copied only on 0; each becomes an empty list when the answer
            // lacks it.
            if (responseCode == RESULT_OK) {
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                        toStringList(response.optJSONArray("INAPP_PURCHASE_ITEM_LIST")));
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        toStringList(response.optJSONArray("INAPP_PURCHASE_DATA_LIST")));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
                        toStringList(response.optJSONArray("INAPP_DATA_SIGNATURE_LIST")));
                // isNull is true both for a missing key and for JSON null, so the token is added
                // only when the server sends a real value.
                if (!response.isNull("INAPP_CONTINUATION_TOKEN")) {
                    bundle.putString("INAPP_CONTINUATION_TOKEN", response.optString("INAPP_CONTINUATION_TOKEN"));
                }
            }
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            try {
                return getResponseCode(IABillingUtil.getInstance().consume(apiVersion, packageName, purchaseToken));
            } catch (JSONException e) {
                e.printStackTrace();
                return RESULT_ERROR;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The SKU must be on the server. A signed-in user who already owns it gets 7, except for a
     * subscription whose renewal is off, which is offered again for renewal; a user not signed in
     * is sent to sign in by BillingActivity first.
     */
    private Bundle buyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws JSONException {
        Bundle bundle = new Bundle();
        IABillingUtil billingUtil = IABillingUtil.getInstance();

        // Asks for just the requested SKU; a failed lookup returns its own code before ownership
        // is checked.
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);
        JSONObject skuDetails = billingUtil.getSkus(apiVersion, packageName, type, skus);
        int responseCode = getResponseCode(skuDetails);
        if (responseCode != RESULT_OK) {
            bundle.putInt(RESPONSE_CODE, responseCode);
            return bundle;
        }
        // The SKU must appear by productId in the answer; an answer with code 0 that lacks it
        // gives 4.
        JSONObject details = findSku(skuDetails.optJSONArray("DETAILS_LIST"), sku);
        if (details == null) {
            bundle.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }

        boolean subscription = TYPE_SUBS.equalsIgnoreCase(type);
        boolean renew = false;
        int trialDays = 0;
        // Signed-out users skip the ownership and trial checks, so renew stays false and trialDays
        // stays 0.
        if (AccountManager.getInstance().isLogin()) {
            JSONObject state = billingUtil.checkBuyPossibility(apiVersion, packageName, sku,
                    PurchaseUtil.PURCHASE_TYPE_IN_APP, developerPayload);
            if (state == null) {
                bundle.putInt(RESPONSE_CODE, RESULT_ERROR);
                return bundle;
            }
            // "data" is "yes" with the purchase in "result" when the user owns the SKU, and "no"
            // when it can be bought.
            if ("yes".equalsIgnoreCase(state.optString("data")) || state.has("result")) {
                JSONObject purchase = state.optJSONObject("result");
                // autoRenewing defaults to true when absent, so a subscription record without it
                // counts as still renewing and gives 7, as does any owned item that is not a
                // subscription.
                if (subscription && purchase != null && !purchase.optBoolean("autoRenewing", true)) {
                    renew = true;
                } else {
                    bundle.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                    return bundle;
                }
            } else if (!"no".equalsIgnoreCase(state.optString("data"))) {
                responseCode = getResponseCode(state);
                if (responseCode != RESULT_OK) {
                    bundle.putInt(RESPONSE_CODE, responseCode);
                    return bundle;
                }
            }
            // A renewal skips the trial check, so it never gets trial days.
            if (subscription && !renew) {
                JSONObject trial = billingUtil.checkTrial(packageName, sku);
                // A null trial answer or hasTrial false leaves trialDays at 0, and a missing
                // trialDays also reads as 0.
                if (trial != null && trial.optBoolean("hasTrial")) {
                    trialDays = trial.optInt("trialDays", 0);
                }
            }
        }

        Intent intent = new Intent(this, BillingActivity.class);
        intent.putExtra(PurchaseUtil.KEY_ID, packageName);
        // Falls back to the SKU when the details have no title.
        intent.putExtra(PurchaseUtil.KEY_TITLE, details.optString("title", sku));
        intent.putExtra(PurchaseUtil.KEY_VERSION_CODE, getVersionCode(packageName));
        intent.putExtra(PurchaseUtil.KEY_PRICE, getPrice(details));
        intent.putExtra(PurchaseUtil.KEY_SKU, sku);
        intent.putExtra(PurchaseUtil.KEY_SKU_TYPE, type);
        intent.putExtra(PurchaseUtil.KEY_DEVELOPER_PAYLOAD, developerPayload);
        intent.putExtra(PurchaseUtil.KEY_TRIAL, trialDays);
        intent.putExtra(PurchaseUtil.KEY_RENEW, renew);
        // FLAG_UPDATE_CURRENT puts this call's extras into an existing matching PendingIntent;
        // FLAG_IMMUTABLE, from Android M on, keeps the sender from filling in or changing them.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // One request code per app and SKU, so two buy intents in flight keep their own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (packageName + "/" + sku).hashCode(), intent, flags);
        // Only this path sets 0; every earlier return carries an error code.
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putParcelable("BUY_INTENT", pendingIntent);
        return bundle;
    }

    /**
     * 0 for a server answer without a code; the mapped code for an answer with the server's
     * "code"; its own RESPONSE_CODE for IABillingUtil's timeout answers; 6 for no answer.
     */
    private static int getResponseCode(JSONObject response) {
        if (response == null) {
            return RESULT_ERROR;
        }
        // RESPONSE_CODE is checked before "code", so an answer with both keeps its own value; a
        // non-numeric value there gives 6.
        if (response.has(RESPONSE_CODE)) {
            return response.optInt(RESPONSE_CODE, RESULT_ERROR);
        }
        if (response.has("code")) {
            // Bundle.getInt gives 0 when the mapped Bundle holds no RESPONSE_CODE.
            return IABillingUtil.getInstance().getBundle(response).getInt(RESPONSE_CODE);
        }
        return RESULT_OK;
    }

    /**
     * The items as text: strings as they are, JSON objects as their JSON text.
     */
    private static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        // A null array gives an empty list, never null; JSON null entries are dropped, so ["a",
        // null, {"n":1}] becomes ["a", "{"n":1}"].
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item != null && item != JSONObject.NULL) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    /**
     * Scans the whole list, because the answer may hold entries other than the requested SKU; a
     * null sku never matches.
     */
    private static JSONObject findSku(JSONArray detailsList, String sku) throws JSONException {
        if (detailsList == null) {
            return null;
        }
        for (int i = 0; i < detailsList.length(); i++) {
            Object item = detailsList.get(i);
            // Entries may also be JSON text; text that is not an object throws a JSONException,
            // which propagates up to getBuyIntent.
            JSONObject details = item instanceof JSONObject ? (JSONObject) item : new JSONObject(item.toString());
            if (sku != null && sku.equals(details.optString("productId"))) {
                return details;
            }
        }
        return null;
    }

    /**
     * The price as a whole number, as PurchaseFragment reads it: from "price_amount_micros", or
     * else the digits of the "price" text.
     */
    private static String getPrice(JSONObject details) {
        if (details.has("price_amount_micros")) {
            // Micros are divided down and truncated: 2500000 becomes "2", and 990000 becomes "0".
            return String.valueOf(details.optLong("price_amount_micros") / 1000000L);
        }
        // Otherwise every digit of the text is kept and everything else dropped: "12,000" becomes
        // "12000", and a price with no digits gives "0".
        StringBuilder digits = new StringBuilder();
        String price = details.optString("price");
        for (int i = 0; i < price.length(); i++) {
            if (Character.isDigit(price.charAt(i))) {
                digits.append(Character.digit(price.charAt(i), 10));
            }
        }
        return digits.length() > 0 ? digits.toString() : "0";
    }

    private int getVersionCode(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "package not found: " + packageName);
            return 0;
        }
    }
}
