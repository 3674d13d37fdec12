/*
 * Shows the user's in-app purchases in a full-screen dialog that has no title bar. When the view
 * is created it uses a non-empty purchase list cached in LocalCache if there is one. Otherwise it
 * runs PurchaseLoadTask, which fetches a JSON object from IABillingUtil in the background, turns
 * its "purchases" array into IAUserPurchase objects with Gson, and hands them to showPurchases.
 * The host activity is stored in onAttach and cleared in onDetach. showPurchases inflates its
 * header through that activity, so it needs the fragment to be attached.
 */
package com.hrm.android.market.profile.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.market.R;
import com.hrm.android.market.billing.IABillingUtil;
import com.hrm.android.market.billing.PurchaseAdapter;
import com.hrm.android.market.billing.model.IAUserPurchase;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsDialog extends DialogFragment {

    /**
     * LocalCache key that loadPurchases reads for a previously stored List<IAUserPurchase>.
     */
    public static String CACHE_IAB_USER_PURCHASE_LIST = "cache-iab-user-purchase-list";
    private ListView listView;
    private View view;
    private LinearLayout loadingLayout;
    private ManagerActivity activity;
    private PurchaseAdapter adapter;
    private TextView notFoundText;

    @Override
    public void onDestroyView() {
        if (view != null) {
            ViewUtils.releaseResourse(view);
        }
        // Removing the adapter lets the list drop its purchase rows along with the view. This
        // assumes onCreateView has already assigned listView.
        resetAdapter();
        super.onDestroyView();
    }

    private void resetAdapter() {
        listView.setAdapter(null);
        adapter = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ManagerActivity, or this cast throws ClassCastException.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature only works before the dialog's content is set, so the title is removed
        // here before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is resized after super.onStart, once the dialog exists, so the dialog
            // fills the screen instead of wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.subscriptions_dialog, container, false);

        listView = (ListView) view.findViewById(R.id.subsList);
        loadingLayout = (LinearLayout) view.findViewById(R.id.linear_layout_loading);
        notFoundText = (TextView) view.findViewById(R.id.textViewNotFound);

        // Loading starts only after the three views are found, because both the cached and the
        // fetched paths write to listView, loadingLayout and notFoundText.
        loadPurchases();

        return this.view;
    }

    private void loadPurchases() {
        // If the fragment is not attached to an activity, nothing is loaded, since showPurchases
        // needs the activity.
        if (isAdded()) {

            List<IAUserPurchase> cachedPurchases = (List<IAUserPurchase>) LocalCache.get(SubscriptionsDialog.CACHE_IAB_USER_PURCHASE_LIST);

            // An empty cached list counts as a cache miss and triggers a fresh fetch.
            if (cachedPurchases != null && cachedPurchases.size() > 0) {
                showPurchases(cachedPurchases);
                loadingLayout.setVisibility(View.GONE);
            } else {
                PurchaseLoadTask loadTask = new PurchaseLoadTask();
                loadTask.execute();

            }
        }
    }

    private void showPurchases(List<IAUserPurchase> result) {

        View purchaseListHeader = activity.getLayoutInflater().inflate(R.layout.subscription_header, null, false);
        // The header is added as non-selectable, and it appears above the first purchase row.
        listView.addHeaderView(purchaseListHeader, null, false);

        adapter = new PurchaseAdapter(activity, R.layout.purchase_row, result);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The not-found text is hidden whenever a list is shown, even when the list is empty.
        notFoundText.setVisibility(View.GONE);

    }

    /**
     * Runs the billing call off the UI thread and updates the dialog's views in onPostExecute.
     */
    class PurchaseLoadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject result = null;
            try {
                result = IABillingUtil.getInstance().getUserPurchases();

            } catch (JSONException e) {
                // On a JSONException the result stays null, and onPostExecute then shows the
                // not-found text.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // If the response has no "purchases" key, the loading layout stays visible and
                    // no list or not-found text is shown.
                    if (result.has("purchases")) {
                        JSONArray purchases = result.getJSONArray("purchases");

                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds IAUserPurchase objects instead of generic maps.
                        List<IAUserPurchase> userPurchases = gson.fromJson(purchases.toString(), new TypeToken<ArrayList<IAUserPurchase>>() {
                        }.getType());

                        showPurchases(userPurchases);
                        loadingLayout.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                notFoundText.setVisibility(View.VISIBLE);
            }

        }

    }
}
