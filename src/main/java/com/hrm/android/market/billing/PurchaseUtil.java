/*
 * Runs the purchase flow. It asks the server whether an item is owned, shows the purchase, gateway
 * and increase-charge dialog fragments, starts the download once an app or audio item is owned,
 * and builds the WebViewClient used for gateway pages. One shared instance keeps the context from
 * the first getInstance call until resetInstance. isItemPurchased stores a Runnable in the static
 * pendingAction and sets the static CACHE_KEY, which IsPurchasedCallback and startDownload later
 * read, so a purchase check has to come before them. In-app items go through BuyPossibilityTask
 * and IABillingUtil instead of the REST check.
 */
package com.hrm.android.market.billing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.CustomButton;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseUtil {
    private Context context;
    public final static String PURCHASE_TYPE_APP = "purchase-type-app";
    public final static String PURCHASE_TYPE_AUDIO = "purchase-type-audio";
    public final static String PURCHASE_TYPE_IN_APP = "purchase-type-in-app";
    public final static String KEY_ID = "key-id";
    public final static String KEY_TITLE = "key-title";
    public final static String KEY_VERSION_CODE = "key-version-code";
    public final static String KEY_PURCHASE_TYPE = "key-purchase-type";
    public final static String KEY_PRICE = "key-price";
    public final static String KEY_REF_ID = "key-ref-id";
    public final static String KEY_GATEWAY = "key-gateway";
    public final static String KEY_TRANSACTION_TYPE = "key-transaction-type";
    public final static String KEY_DEVELOPER_PAYLOAD = "key-developer-payload";
    public final static String KEY_APP = "key-app";
    public final static String KEY_SKU = "key-sku";
    public final static String KEY_SKU_TYPE = "key-sku-type";
    private ProgressDialog progressDialog;
    /**
     * isItemPurchased sets this to "app-detail_" plus the item id for both app and audio checks.
     * It stays null until the first non-in-app check.
     */
    public static String CACHE_KEY;
    public static final String KEY_RENEW = "key-renew";
    public static final String KEY_TRIAL = "key-trial";
    public static final int RESULT_CODE = 100;
    public static final String TAG = PurchaseUtil.class.getName();
    /**
     * Set to 1 by startDownload and by a positive check, and to 0 by a negative check.
     */
    public static int isAppPurchased = 0;
    public static int isAudioPurchased = 0;
    private Dialog dialog;
    private static PurchaseUtil instance;
    /**
     * Static, so it outlives any one check. It runs at most once, on a positive answer, and is
     * then cleared.
     */
    private static Runnable pendingAction;

    private PurchaseUtil(Context context) {
        this.context = context;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The instance is created lazily. Later calls ignore their context argument and return the
     * first instance until resetInstance clears it.
     */
    public static PurchaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseUtil(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Afterwards getInstance builds a fresh object. Code still holding this one sees a null
     * context, which startDownload's background task and IsPurchasedCallback check for.
     */
    public void resetInstance() {
        pendingAction = null;
        instance = null;
        this.context = null;
    }

    public boolean isMciFamily(String operator) {
        // matches needs the whole string to fit. "9912345678" passes, "9812345678" fails, and
        // because of the "+" a repeated prefix such as "91919112345678" also passes. A null
        // operator throws.
        return operator.matches("(91)+\\d{8}") || operator.matches("(99)+\\d{8}");
    }

    public void showIncreaseChargeDialog(FragmentManager fManager) {
        FragmentTransaction ft = fManager.beginTransaction();
        String dialogName = "IncreaseCharge";
        // Any dialog already shown under this tag is removed in the same transaction, so only one
        // copy is visible.
        Fragment prev = fManager.findFragmentByTag(dialogName);

        if (prev != null) {
            ft.remove(prev);
        }

        // Putting the transaction on the back stack lets a back press pop the dialog.
        ft.addToBackStack(null);

        new IncreaseChargeFragment().show(ft, dialogName);
    }

    public void showPurchaseGateWay(String refId, long price, String gateway, final FragmentManager fManager, OnCloseListener listener) {
        FragmentTransaction ft = fManager.beginTransaction();
        String dialogName = "gateWayDialog";
        Fragment prev = fManager.findFragmentByTag(dialogName);

        if (prev != null) {
            ft.remove(prev);
        }

        // When the manager is destroyed, no fragment is created or shown.
        if (!fManager.isDestroyed()) {
            GateWayFragment gateWayFragment = new GateWayFragment();

            Bundle bundle = new Bundle();

            bundle.putString(KEY_REF_ID, refId);
            bundle.putString(KEY_GATEWAY, gateway);
            bundle.putLong(KEY_PRICE, price);

            gateWayFragment.setArguments(bundle);
            gateWayFragment.setOnCloseListener(listener);

            gateWayFragment.show(ft, dialogName);
        }
    }

    public void showPurchaseDialog(FragmentManager fManager, Bundle data) {
        FragmentTransaction ft = fManager.beginTransaction();
        String dialogName = "PurchaseFragment";
        Fragment prev = fManager.findFragmentByTag(dialogName);

        if (prev != null) {
            ft.remove(prev);
        }

        if (!fManager.isDestroyed()) {
            PurchaseFragment purchaseFragment = new PurchaseFragment();

            purchaseFragment.setArguments(data);

            purchaseFragment.show(ft, dialogName);
        }
    }

    public void startDownload(String id, String title, int versionCode, String type) {
        // The flag is set before the type is checked, so an unknown type still marks it.
        isAppPurchased = 1;

        if (PURCHASE_TYPE_APP.equalsIgnoreCase(type)) {
            // The cached details are marked as purchased so that later reads of this entry show
            // the item as owned. This only happens while the entry is still cached.
            final AppDetailsDto appDetails = (AppDetailsDto) LocalCache.get(CACHE_KEY);
            if (appDetails != null) {
                appDetails.setAppPurchased(true);
                LocalCache.put(CACHE_KEY, appDetails);
            }

            String apkDownLoadPath = DownloadUtils.getDownloadApkPath(id, versionCode);

            Log.d("DownloadService Test> showheaderFragment", "startDownload");

            DownloadUtils.startDownload(context, apkDownLoadPath, title, "nonefree", "type-app", id);

            // The app is registered in the Utility lists off the main thread. When the cache entry
            // is gone, the details are first fetched from the server.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    if (appDetails != null) {
                        App app = appDetails.getApp();
                        Utility.addUpdatingApp(app);
                        Utility.addInstallingApp(app);
                        // The context can be nulled by resetInstance while this task is running.
                        if (context != null) {
                            Utility.addToInstalledApps(app, context);
                        }
                    } else {
                        AppDetailListener appDetailListener = new AppDetailListener() {
                            @Override
                            public void onAppDetails(App app) {
                                if (app != null) {
                                    Utility.addUpdatingApp(app);
                                    Utility.addInstallingApp(app);
                                    if (context != null) {
                                        Utility.addToInstalledApps(app, context);
                                    }
                                }
                            }
                        };
                        // This only starts the GetAppDetails call. The listener runs when it
                        // succeeds, and a failed call registers nothing.
                        getAppDetails(id, appDetailListener);
                    }
                    return null;
                }
            }.execute();

        } else if (PURCHASE_TYPE_AUDIO.equalsIgnoreCase(type)) {
            final AudioDetailDto audioDetail = (AudioDetailDto) LocalCache.get(CACHE_KEY);
            if (audioDetail != null) {
                audioDetail.setIsPurchased(true);
                LocalCache.put(CACHE_KEY, audioDetail);
            }
            String apkDownLoadPath = DownloadUtils.getDownloadPath(id, versionCode, "type-audio");

            Log.d("DownloadService Test> showheaderFragment", "startDownload, path = " + apkDownLoadPath);

            // Audio items get no app-list registration. Only the download is started.
            DownloadUtils.startDownload(context, apkDownLoadPath, title, "nonefree", "type-book", id);
        }
    }

    public void getAvailablePurchasedGateways() {

    }

    /**
     * data supplies the id, title, type, version code and sku. purchaseFragment is the source name
     * that later decides whether a download starts. The listener is used only for in-app items.
     */
    public void isItemPurchased(Bundle data, Runnable runnable, String purchaseFragment, IABillingUtil.onResponseReceived listener) {
        // It is stored before either path. The in-app path never runs or clears it, so it stays
        // set until a REST check completes or resetInstance runs.
        pendingAction = runnable;
        String id = data.getString(KEY_ID);
        String title = data.getString(KEY_TITLE);
        String purchaseType = data.getString(KEY_PURCHASE_TYPE);
        int versionCode = data.getInt(KEY_VERSION_CODE);

        Log.d("PurchaseUtil > isItemPurchased", "title: " + title + " ,versionCode: " + versionCode);
        if (PURCHASE_TYPE_IN_APP.equalsIgnoreCase(purchaseType)) {
            String skuStr = data.getString("key-sku");
            new BuyPossibilityTask(id, skuStr, purchaseType, listener).execute();
        } else {
            // For example, id "42" gives "app-detail_42". In-app checks leave the key unchanged.
            CACHE_KEY = "app-detail_" + id;

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("param-Id", id);

            // "purchase-type-app" maps to IsAppPurchased and "purchase-type-audio" to
            // IsBookPurchased. Any other type, null included, maps to IsSKUPurchased.
            CallCommand command = new CallCommand(PURCHASE_TYPE_APP.equalsIgnoreCase(purchaseType) ? "IsAppPurchased" :
                    (PURCHASE_TYPE_AUDIO.equalsIgnoreCase(purchaseType) ? "IsBookPurchased" : "IsSKUPurchased"), paramMap);
            IsPurchasedCallback callback = new IsPurchasedCallback(purchaseFragment, id, title, versionCode, purchaseType);
            AsyncRestCaller.getInstance().invoke(command, callback);
        }
    }

    /**
     * The returned client shows the progress bar when a page starts, hides it when the page
     * finishes, and toasts on load errors.
     */
    public WebViewClient getNewClient(final ProgressBar progressBar, final WebView webView, final Fragment fragment) {
        final WebViewClient webViewClient = new WebViewClient() {
            // Recorded in onPageStarted so the SSL handler knows which page hit the error. When no
            // page has started on this client, the handler falls back to view.getUrl().
            public String currentUrl;

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                view.loadUrl(url);

                Log.d("Check SslError>", "shouldOverrideUrlLoading called, url=" + url);

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;

                Log.d("Check SslError>", "onPageStarted called, url=" + url);

                // With a null fragment the progress bar is not shown.
                if (fragment != null) {
                    progressDialog = new ProgressDialog(fragment.getActivity());
                    progressDialog.setMessage(fragment.getString(R.string.loading));
                    progressDialog.setCancelable(false);

                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("Check SslError>", "onPageFinished called, url = " + url);

                // The replacement client starts with currentUrl null, so an SSL error before its
                // next onPageStarted checks view.getUrl() instead.
                webView.setWebViewClient(getNewClient(progressBar, webView, fragment));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("Check SslError>", "onReceivedSslError called");

                if (error != null && error.getCertificate() != null) {
                    Log.d("onReceivedSslError>", "error: " + error.getCertificate());
                }

                Log.d("Check SslError>", "this.ur:  " + this.currentUrl);

                // The prefix check below works on this URL. A null URL skips the gateway branch.
                String pageUrl = currentUrl != null ? currentUrl : view.getUrl();

                // Certificate errors on the known payment gateways are always cancelled
                if (pageUrl != null && (pageUrl.startsWith("https://sep.shaparak.ir/") || pageUrl.startsWith("https://bpm.shaparak.ir/"))) {
                    handler.cancel();
                } else {
                    Log.d("Check SslError>", "onReceivedSslError error_server_call");

                    Utility.toast(fragment.getActivity(), R.string.error_server_call);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("Check SslError>", "onReceivedError called error_server_call");
                Utility.toast(fragment.getActivity(), R.string.error_server_call);
            }
        };

        return webViewClient;
    }

    /**
     * OK calls handler.proceed and closes only this dialog. Close also dismisses the host, so
     * fragment must be a DialogFragment or the cast throws. The dialog is not cancelable, so the
     * user has to choose a button.
     */
    public void showSslConfirmProceed(final Fragment fragment, final SslErrorHandler handler) {
        final Dialog dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_ssl_proceed);

        CustomButton buttonClose = (CustomButton) dialog.findViewById(R.id.buttonClose);
        CustomButton buttonOk = (CustomButton) dialog.findViewById(R.id.buttonOk);

        TextView alert = (TextView) dialog.findViewById(R.id.alert);

        alert.setText(fragment.getString(R.string.allow_proceed_ssl_error));

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Check SslError", "sslConfirmDialog, buttonClose clicked");
                dialog.dismiss();
                ((DialogFragment) fragment).dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Check SslError", "sslConfirmDialog, buttonOk clicked");
                handler.proceed();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * The result goes through AppDetailCallback, which passes the app from the response to the
     * listener.
     */
    public void getAppDetails(String packageId, AppDetailListener listener) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("packageId", packageId);
        CallCommand command = new CallCommand("GetAppDetails",
                paramMap);

        AppDetailCallback callback = new AppDetailCallback(listener);
        AsyncRestCaller.getInstance().invoke(command, callback);
    }

    /**
     * An inner class, so it reaches the outer context, pendingAction and startDownload.
     */
    public class IsPurchasedCallback extends
            AsyncCallback<Void, GenericScalarResult<Boolean>> {
        String source;
        private String id;
        private final String title;
        private final int versionCode;
        private final String purchaseType;

        public IsPurchasedCallback(String source, String id, String title, int versionCode, String purchaseType) {
            this.source = source;
            this.id = id;
            this.title = title;
            this.versionCode = versionCode;
            this.purchaseType = purchaseType;
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("show detail fragment",
                    "call isItemPurchased rest failed cause of : " + error);

            // The context is null after resetInstance, and then no toast is shown.
            if (context != null) {
                Toast.makeText(context, "error",
                        Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(GenericScalarResult<Boolean> response) {

            // A null response or null data changes nothing, and pendingAction stays set.
            if (response != null && response.getData() != null) {
                if (response.getData()) {
                    Log.d("purchase", "item is purchased.");
                    isAppPurchased = 1;

                    if (pendingAction != null) {
                        // The pending action runs before any download starts.
                        pendingAction.run();
                    }

                    // A download starts only for checks made from the "purchaseDialog" source on
                    // non-in-app items.
                    if (source.equalsIgnoreCase("purchaseDialog")) {
                        if (!PURCHASE_TYPE_IN_APP.equalsIgnoreCase(purchaseType)) {
                            startDownload(id, title, versionCode, purchaseType);
                        }

                    }
                } else {
                    Log.d("purchase", "item not purchased");
                    isAppPurchased = 0;
                }

                // Cleared after both positive and negative answers, so the action fires at most
                // once per check.
                pendingAction = null;

                // The cached entry under CACHE_KEY is updated to match the server's answer,
                // whether true or false.
                if (PURCHASE_TYPE_APP.equalsIgnoreCase(purchaseType)) {
                    AppDetailsDto appDetail = (AppDetailsDto) LocalCache.get(CACHE_KEY);
                    if (appDetail != null) {
                        Log.d("purchase", "update isItemPurchased field in cache");
                        appDetail.setAppPurchased(response.getData());
                        LocalCache.put(CACHE_KEY, appDetail);
                    }
                } else if (PURCHASE_TYPE_AUDIO.equalsIgnoreCase(purchaseType)) {
                    AudioDetailDto audioDetail = (AudioDetailDto) LocalCache.get(CACHE_KEY);
                    if (audioDetail != null) {
                        Log.d("purchase", "update isItemPurchased field in cache");
                        audioDetail.setIsPurchased(response.getData());
                        LocalCache.put(CACHE_KEY, audioDetail);
                    }
                }
            }

        }

    }

    /**
     * Static, and uses the project's own AsyncTask rather than the platform one.
     */
    static class BuyPossibilityTask extends com.hrm.android.market.core.component.AsyncTask<Void, Void, JSONObject> {
        private final String itemId;
        private String sku;
        private final String purchaseType;
        private final IABillingUtil.onResponseReceived listener;

        public BuyPossibilityTask(String id, String sku, String purchaseType, IABillingUtil.onResponseReceived listener) {
            this.itemId = id;
            this.sku = sku;
            this.purchaseType = purchaseType;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            try {
                // The arguments 3 and "" are passed as given. A JSONException leaves the result
                // null, which leads to sendError(6).
                result = IABillingUtil.getInstance().checkBuyPossibility(3, itemId, sku, purchaseType, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // {"data":"yes"} goes on to getPurchaseData, and any other data value sends
                    // error 8. {"code":3401} also sends 8. Other codes, or a result with neither
                    // key, send nothing and the listener is never called.
                    if (result.has("data")) {
                        String isBuyPossible = result.getString("data");
                        if ("yes".equalsIgnoreCase(isBuyPossible)) {
                            IABillingUtil.getInstance().getPurchaseData(itemId, sku, listener);
                        } else {
                            IABillingUtil.getInstance().sendError(8);
                        }
                    } else if (result.has("code")) {
                        if (result.getInt("code") == 3401) {
                            IABillingUtil.getInstance().sendError(8);
                        }

                    }
                } catch (JSONException e) {
                    IABillingUtil.getInstance().sendError(6);
                }
            } else {
                IABillingUtil.getInstance().sendError(6);
            }
        }
    }

    /**
     * Used by startDownload's fallback to receive details fetched from the server.
     */
    interface AppDetailListener {
        void onAppDetails(App app);
    }

    public class AppDetailCallback extends
            AsyncCallback<Void, AppDetailsDto> {

        private final AppDetailListener listener;

        public AppDetailCallback(AppDetailListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCallFailure(VolleyError error) {

        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(AppDetailsDto response) {

            // A null response or listener does nothing. A null app is still passed on, and
            // startDownload's listener checks for it.
            if (response != null && listener != null) {
                App app = response.getApp();
                listener.onAppDetails(app);
            }

        }

    }

    /**
     * Handed to GateWayFragment by showPurchaseGateWay.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
