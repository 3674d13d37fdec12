/*
 * Lets the user top up the account balance. A background task reads the cached "AvailableGateways"
 * config; the dialog then shows one button per enabled gateway and a radio group of charge
 * amounts. Tapping a gateway button sends the chosen amount and the user id to the server as
 * "sendChargeInfo". The reply's refId is handed to PurchaseUtil to open the gateway payment
 * dialog. When that payment dialog closes, the account is refreshed and both this dialog and the
 * enclosing "PurchaseFragment" dialog are dismissed. The pending request and the load task are
 * kept in fields so onDestroyView can cancel them.
 */
package com.hrm.android.market.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AvailableGateways;
import com.hrm.android.market.app.PurchaseResponse;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for choosing a charge amount and a bank gateway to top up the account balance.
 */
public class IncreaseChargeFragment extends DialogFragment {
    private View rootView;
    private Activity activity;
    private Request request;
    private GatewayLoadTask loadTask;
    /**
     * Amount used while the radio selection has not changed; RadioChargeListener overwrites it on
     * each selection.
     */
    private long chargeAmount = 5000;
    /**
     * Per-gateway values read from the config, where 0 hides that gateway's button. They start at
     * 1, so missing or unreadable config shows both buttons.
     */
    int samanAmount = 1, mellatAmount = 1;

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "IncreaseChargeFragment called");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        // Cancelling the request and the task keeps their callbacks away from a view that is gone;
        // GatewayLoadTask checks isCancelled before touching the UI.
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.increase_charge_dialog, containers, false);

        loadTask = new GatewayLoadTask();
        // Reading and parsing the config happens off the main thread. The gateway buttons get
        // their listeners only in onPostExecute, so they do nothing until the task finishes.
        loadTask.execute();

        trackScreen();

        return rootView;
    }

    private void showGateways(AvailableGateways result) {
        // A null result, from empty or unparsable config, keeps the previous values (1 at first).
        // A non-null result must have non-null getGateways().
        if (result != null) {
            samanAmount = result.getGateways().getBankSaman();
            mellatAmount = result.getGateways().getBankMellat();
            Log.d("availableGateways", "saman: " + samanAmount + " ,mellat: " + mellatAmount);
        }

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioChargeListener());

        LinearLayout samanButton = (LinearLayout) rootView.findViewById(R.id.saman);
        LinearLayout mellatButton = (LinearLayout) rootView.findViewById(R.id.mellat);
        // With both values at 0 the dialog is dismissed and a toast is shown; the steps below
        // still run afterwards.
        if (mellatAmount == 0 && samanAmount == 0) {
            dismiss();
            Utility.toast(activity, R.string.no_gateway_for_increase_charge);
        }
        if (samanAmount == 0)
            samanButton.setVisibility(View.GONE);

        if (mellatAmount == 0)
            mellatButton.setVisibility(View.GONE);

        samanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads chargeAmount at click time, so the latest radio selection is what gets
                // sent.
                postChargeData(chargeAmount, "saman");
            }
        });

        mellatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postChargeData(chargeAmount, "mellat");
            }
        });
    }

    private void trackScreen() {
        // The hosting activity's application must be an AvvalMarketApp, or this cast throws.
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("inCreaseChargeFragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    private void postChargeData(long amount, String gateway) {
        Map<String, Object> params = new HashMap<>();
        // amountMultiplier stays 1 for every gateway here, so the sent amount equals the chosen
        // charge; for example, 5000 with "saman" sends amount 5000.
        int amountMultiplier = 1;
        if ("saman".equalsIgnoreCase(gateway))
            amountMultiplier = 1;

        Log.d("postChargeDataToServer", "gateway: " + gateway + " ,charge: " + amount + " , multiplier = " + amountMultiplier);
        JSONObject object = new JSONObject();
        try {
            // Needs a logged-in account, since the user id comes from the current login info.
            object.put("userId", AccountManager.getInstance().getLoginInfo().getUser().getId());
            object.put("gateway", gateway);
            object.put("amount", (amountMultiplier * amount));
            object.put("returnTo", "");
            Log.d("increase charge json object", object.toString());
            // The JSON text goes to the call as its "bodyAsJson" parameter.
            params.put("bodyAsJson", object.toString());
            CallCommand command = new CallCommand("sendChargeInfo", params);
            PostChargeDataToServerCallback callback = new PostChargeDataToServerCallback(gateway, (amountMultiplier * amount));
            // Kept so onDestroyView can cancel the call; each new click replaces it.
            request = AsyncRestCaller.getInstance().invoke(command, callback);
        } catch (JSONException e) {
            // On a JSON error no call is made and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @SuppressWarnings("ConstantConditions")
    public void dismissPurchaseDialog() {
        if (getParentFragment() != null) {
            Fragment purchaseFragment = getParentFragment().getChildFragmentManager().findFragmentByTag("PurchaseFragment");
            if (purchaseFragment != null) {
                ((DialogFragment) purchaseFragment).dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Callback for one "sendChargeInfo" call. It owns the progress dialog shown during the call
     * and keeps the gateway and sent amount to pass on to the payment dialog.
     */
    public class PostChargeDataToServerCallback extends AsyncCallback<Void, GenericScalarResult<PurchaseResponse>> {
        ProgressDialog progressDialog;
        private String redirectUrl;
        private String refId;
        String gateway;
        long amount;

        @Override
        public void onCallFailure(VolleyError error) {
            // Relies on onPreCall having already created progressDialog.
            progressDialog.dismiss();
            try {
                // Any exception from the toast is only printed.
                Utility.toast(activity, R.string.failed_to_purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PostChargeDataToServerCallback(String gateway, long amount) {
            this.gateway = gateway;
            this.amount = amount;
        }

        @Override
        public void onPreCall() {
            // Not cancelable, so the user cannot dismiss it; only the success or failure path
            // closes it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onCallSuccess(GenericScalarResult<PurchaseResponse> result) {
            // A null result is ignored. A non-null one must have non-null getData().
            if (result != null) {
                redirectUrl = result.getData().getRedirectUrl();
                refId = result.getData().getRefId();
                progressDialog.dismiss();
                Log.d("Gateway test", "redirectUrl= " + redirectUrl + "\nrefId= " + refId);
                // Runs when the gateway dialog is dismissed. It refreshes the account, then closes
                // this dialog and the enclosing purchase dialog.
                PurchaseUtil.OnCloseListener closeListener = new PurchaseUtil.OnCloseListener() {
                    @Override
                    public void onClose() {
                        Log.d("onCloseListener >", "IncreaseChargeFragment");
                        AccountManager.getInstance().refreshUser();
                        IncreaseChargeFragment.this.dismiss();
                        dismissPurchaseDialog();
                    }
                };

                // Passes refId, the sent amount, the gateway and this fragment's child fragment
                // manager to PurchaseUtil along with the close listener.
                PurchaseUtil.getInstance(activity).showPurchaseGateWay(refId, amount, gateway, getChildFragmentManager(), closeListener);
            }
        }
    }

    /**
     * Maps each radio id to a charge and copies it into chargeAmount. An id outside the five cases
     * keeps charge at its last value (0 before any match) and still copies it.
     */
    class RadioChargeListener implements RadioGroup.OnCheckedChangeListener {
        public long charge;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio0:
                    charge = 1000;
                    break;
                case R.id.radio1:
                    charge = 5000;
                    break;
                case R.id.radio2:
                    charge = 10000;
                    break;
                case R.id.radio3:
                    charge = 20000;
                    break;
                case R.id.radio4:
                    charge = 50000;
                    break;
            }
            chargeAmount = charge;
        }
    }

    class GatewayLoadTask extends AsyncTask<Void, Void, Void> {

        AvailableGateways gateways;

        @Override
        protected Void doInBackground(Void... params) {
            // A task already cancelled, or a fragment no longer added, skips the read, and
            // gateways stays null.
            if (!isCancelled() && isAdded()) {
                try {
                    String availableGatewaysJson = SharePrefUtility.getConfig("AvailableGateways", "");
                    if (!TextUtils.isEmpty(availableGatewaysJson)) {
                        Gson gson = new Gson();
                        // A parse error leaves gateways null, which showGateways treats like
                        // missing config.
                        gateways = gson.fromJson(availableGatewaysJson, new TypeToken<AvailableGateways>() {
                        }.getType());
                    }
                } catch (JsonParseException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // Cancellation from onDestroyView, or removal of the fragment, stops the UI update
            // here.
            if (!isCancelled() && isAdded()) {
                showGateways(gateways);
            }
        }

    }
}
