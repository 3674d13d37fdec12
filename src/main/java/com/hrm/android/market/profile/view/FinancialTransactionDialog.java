/*
 * Shows the user's financial transactions in a full-screen dialog with no title. onCreateView
 * inflates the layout and calls loadTransactions, which shows the LocalCache list if it is
 * non-empty and otherwise starts an asynchronous GetUserFinancialTransactionRestCommand call. That
 * call's callback caches and shows the rows, or shows the not-found text. The pending request and
 * the adapter are held in fields so onDestroyView can cancel and release them, and the activity
 * reference lives only between onAttach and onDetach.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.profile.FinancialTransaction;
import com.hrm.android.market.profile.TransactionResult;
import com.hrm.android.market.profile.adapter.FinancialTransactionAdapter;
import com.hrm.android.market.profile.rest.GetUserFinancialTransactionRestCommand;

import java.lang.reflect.Field;
import java.util.List;

public class FinancialTransactionDialog extends DialogFragment {
    /**
     * Key under which a non-empty fetched transaction list is stored in LocalCache and read back
     * the next time the dialog opens.
     */
    public static String CACHE_FINANCIAL_TRANSACTION_LIST = "cache-financial-transaction-list";
    private financialTransactionsCallback callback;
    private Request request;
    private View rootView;
    private ListView listView;
    private FinancialTransactionAdapter adapter;
    private LinearLayout loadingView;
    private TextView notFoundView;
    private ManagerActivity activity;

    @Override
    public void onDestroyView() {
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);


        // Volley delivers nothing for a cancelled request, so the callback cannot touch views that
        // are being torn down.
        if (request != null) {
            request.cancel();
            request = null;
        }

        clearAdapter();
        super.onDestroyView();
    }

    /**
     * Detaches the adapter; listView must already have been set by onCreateView.
     */
    private void clearAdapter() {
        listView.setAdapter(null);
        adapter = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a ManagerActivity, which showTransactions uses as the
        // Context and as the source of its layout inflater.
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
        // A window feature must be requested before content is set, which is why the title is
        // removed here rather than after the view exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // The size is set in onStart because the dialog window exists by then; MATCH_PARENT in
        // both directions makes it fill the screen.
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.financial_transaction_dialog, container, false);
        listView = (ListView) rootView.findViewById(R.id.financialList);
        loadingView = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        notFoundView = (TextView) rootView.findViewById(R.id.textViewNotFound);

        loadTransactions();

        return rootView;
    }

    private void loadTransactions() {

        // The isAdded check skips loading when the fragment is detached, because showTransactions
        // needs the activity.
        if (isAdded()) {
            List<FinancialTransaction> localCache = (List<FinancialTransaction>) LocalCache.get(CACHE_FINANCIAL_TRANSACTION_LIST);
            // A null or empty cached list counts as a miss and triggers a network fetch.
            if (localCache != null && localCache.size() > 0) {
                showTransactions(localCache);
                loadingView.setVisibility(View.GONE);
            } else {
                CallCommand command = new CallCommand(GetUserFinancialTransactionRestCommand.REST_COMMAND_NAME, null);
                callback = new financialTransactionsCallback();
                request = AsyncRestCaller.getInstance().invoke(command, callback);
            }
        }

    }

    private void showTransactions(List<FinancialTransaction> financialTransactions) {
        // The transaction_footer layout is added as a non-selectable header view, so it appears
        // above the rows.
        View footerView = activity.getLayoutInflater().inflate(R.layout.transaction_footer, null, false);
        listView.addHeaderView(footerView, null, false);
        adapter = new FinancialTransactionAdapter(activity, R.layout.financial_transaction_dialog, financialTransactions);
        listView.setAdapter(adapter);
        listView.setHorizontalScrollBarEnabled(true);
        adapter.notifyDataSetChanged();
        notFoundView.setVisibility(View.GONE);

    }

    /**
     * Updates the dialog's views from the call's outcome; on failure it only hides the loading
     * view.
     */
    public class financialTransactionsCallback extends AsyncCallback<Void, TransactionResult> {

        @Override
        public void onCallFailure(VolleyError volleyError) {
            loadingView.setVisibility(View.GONE);

        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(TransactionResult result) {
            if (result != null) {


                // A non-empty list is cached and shown, while an empty or null list hides the
                // loading view and shows the not-found text.
                if (result.getResults() != null && result.getResults().size() > 0) {
                    LocalCache.put(CACHE_FINANCIAL_TRANSACTION_LIST, result.getResults());
                    showTransactions(result.getResults());
                    loadingView.setVisibility(View.GONE);
                }

                if (result.getResults() != null && result.getResults().size() == 0) {
                    loadingView.setVisibility(View.GONE);
                    notFoundView.setVisibility(View.VISIBLE);
                }

                if (result.getResults() == null) {
                    loadingView.setVisibility(View.GONE);
                    notFoundView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
